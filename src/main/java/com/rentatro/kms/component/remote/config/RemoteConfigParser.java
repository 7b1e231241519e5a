/*
 * Parses a condition string whose names and values sit in single quotes, such as 'appversion' >=
 * '1.16' and 'percent' < '30', and checks it against properties the caller sets. The constructor
 * splits the text into tokens. initData then files each comparison under a "name#n" key, n being
 * how many "and"/"or" joiners came before it, in maps for the operator, the value and the order
 * found. Once setProperty has been called, checkCondition evaluates each comparison through
 * checkKeyword and executeOperation. It then folds the results left to right with the joiners,
 * without precedence.
 */
package com.rentatro.kms.component.remote.config;

import com.rentatro.kms.component.ComponentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class RemoteConfigParser {

    /**
     * Caller-set values keyed by lower-cased name; checkKeyword reads them by the condition's name
     * without its "#n" suffix, and checkCondition returns false while this map is empty.
     */
    private HashMap<String, Object> mProperties; //各種變數條件
    /**
     * Right-hand value of each comparison, keyed "name#n" with the name lower-cased and trimmed.
     */
    private HashMap<String, Object> mData; //遠端指定值
    /**
     * Maps each "name#n" key to its position among the stored comparisons, counting from 0;
     * checkCondition uses it to restore source order, which HashMap iteration over mData does not
     * keep.
     */
    private HashMap mDataIdx;
    /**
     * The first six entries are comparisons and the last two joiners; initData relies on this
     * split by index.
     */
    private String[] mDefaultKeywords;  //保留字
    /**
     * Operator of each comparison, under the same "name#n" key as mData.
     */
    HashMap mOperations;
    /**
     * Joiners in the order found; while parsing, its size is the n of the next comparison, and
     * checkCondition applies entry k after result k.
     */
    List<String> mKeywords;

    /**
     * Quoted text lands at odd indexes of the split and the text between quotes at even ones: "'a'
     * == '1'" gives "", "a", " == ", "1", as split drops the trailing empty piece.
     */
    RemoteConfigParser(String json){
        mProperties = new HashMap<>();
        mData = new HashMap<>();
        mDataIdx = new HashMap<>();
        mDefaultKeywords= new String[]{"!=", ">", "<", "==", ">=", "<=", "and", "or"};
        mOperations = new HashMap();
        mKeywords = new ArrayList<>();
        String[] arr = json.split("'"); //將字串以單引號分組
        String[] tokens = new String[arr.length];

        for (int i=0;i<arr.length;i++) {
            String stripped = arr[i].replaceAll(" ", ""); //去除空白
            boolean isKeyword=false;
            for (int j = 0; j < mDefaultKeywords.length; j++) {
                if (stripped.equals(mDefaultKeywords[j])) {
                    isKeyword = true;
                    break;
                }
            }
            // Only a piece that equals a keyword once spaces are removed takes the stripped form,
            // so " == " becomes "==" while names and values keep their spaces; a quoted value
            // reading "and" is also taken as a joiner.
            if (isKeyword) {
                tokens[i] = stripped;
            } else {
                tokens[i] = arr[i];
            }
        }
        initData(tokens);
    }
    /**
     * Lower-casing matches how initData lower-cases names, so a property set as "AppVersion"
     * serves a condition on 'appversion'.
     */
    public void setProperty(String key, Object value) {
        String lowerKey = key.toLowerCase(); //將內容轉換為小寫
        mProperties.put(lowerKey,value);
    }
    /**
     * The first six keywords are comparisons, and "and" and "or" join conditions. A token just
     * before a comparison is a key, and the token just after it is that key's value. Each key and
     * value pair is stored under the lower-cased key and "#" and the condition's number, in the
     * order it was found, so one key may appear in several conditions.
     */
    private void initData(String[] tokens)
    {
        String key="";
        String val="";
        for (int i=0;i<tokens.length;i++){
            // Input starting with " '" yields a single-space first piece; an empty first piece is
            // not skipped, but with no pending key and no comparison after it, it stores nothing.
            if (i==0 && tokens[i].equals(" ")){
                continue;
            }
            boolean isKeyword = false;
            //判斷是否為保留字
            for(int j=0;j<6;j++){
                if (tokens[i].equals(mDefaultKeywords[j])){
                    isKeyword = true;
                    break;
                }
            }
            // A joiner closes the current comparison, so every later comparison gets the next
            // number in its "#n" suffix.
            for(int j=6;j<mDefaultKeywords.length;j++){
                if (tokens[i].equals(mDefaultKeywords[j])){
                    isKeyword = true;
                    mKeywords.add(tokens[i]);
                    key="";
                    val="";
                    break;
                }
            }
            if (isKeyword) continue;
            // Once the current key has been stored, the next token only resets state.
            if (!key.isEmpty()&&mData.containsKey(key.toLowerCase().trim()+"#"+mKeywords.size())) {
                key="";
                val="";
                continue;
            }
            // 找到key時只記錄運算子, 等到取得val後才寫入資料
            boolean found = false;
            // A token followed by a comparison becomes the pending key, and one preceded by a
            // comparison becomes the value: for 'a', '==', '1' the first test fires at "a" and the
            // second at "1".
            for(int j=0;j<6;j++) {
                if (i< tokens.length-1 && tokens[i + 1].equals(mDefaultKeywords[j])) {
                    key = tokens[i]; //key需要進行轉換
                    // The operator is stored under the same lower-cased, trimmed name and condition
                    // number as the data, so checkKeyword can look both up with one key.
                    mOperations.put(key.toLowerCase().trim()+"#"+mKeywords.size(),tokens[i+1]);
                    found = true;
                    break;
                }
                if (i>0 && tokens[i - 1].equals(mDefaultKeywords[j])) {
                    val = tokens[i]; //val需要進行轉換
                    break;
                }
            }
            // Reached at the value token: mDataIdx takes the current count, so the first
            // comparison gets index 0 and the next 1.
            if (!found && !key.isEmpty()) {
                mDataIdx.put(key.toLowerCase().trim()+"#"+mKeywords.size(),mDataIdx.size());
                mData.put(key.toLowerCase().trim()+"#"+mKeywords.size(),val);
            }
        }
    }

    /**
     * Reads two hex digits per byte, high digit first, after removing spaces: "0a 1f" gives {0x0a,
     * 0x1f}.
     */
    private static byte[] hexStringToByteArray(String hex) { //轉換hex字串為byte陣列
        String digits = hex.replaceAll(" ", ""); //去除空白
        int len = digits.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(digits.charAt(i), 16) << 4)
                    + Character.digit(digits.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Builds an int from the first four bytes with array[0] as the lowest byte, so {1, 2, 0, 0}
     * gives 0x0201 = 513.
     */
    public static int byte2int(byte[] array){
        int byte0=0,byte1=0,byte2=0,byte3=0;
        byte0 = (array[0]&0xff);
        byte1 = ((array[1]<<8)&0xff00);
        // Shifting left by 24 and then unsigned right by 8 puts the byte in bits 16 to 23 and
        // clears the sign bits a negative byte spreads; the mask does the same for the second
        // byte.
        byte2 = (((array[2]<<24)>>>8));
        byte3 = (array[3]<<24);
        return byte0|byte1|byte2|byte3;
    }
    /**
     * The weight grows with the index, so the first character is the least significant digit. For
     * example, "21" gives 2 + 1*16 = 18. Only digits and lowercase a to f count, and any other
     * character adds 0. The weight is a long, so it overflows past 15 characters.
     */
    private long hexStringToLong(String hex) { //轉換hex字串為long

        long value=0;
        for(int i=0;i<hex.length();i++){
            // The weight is 16 to the power of i, rebuilt from 1 for each character.
            long weight=1;
            for(int j=i;j>0;j--){
                weight *=16;
            }
            if(Character.isDigit(hex.charAt(i)))
            {
                value+=(long)Integer.parseInt(String.valueOf(hex.charAt(i)))*weight;
            }
            else {
                long digit=0; //轉換為數字
                switch(hex.charAt(i))
                {
                    case 'a':
                        digit=10;
                        break;
                    case 'b':
                        digit=11;
                        break;
                    case 'c':
                        digit=12;
                        break;
                    case 'd':
                        digit=13;
                        break;
                    case 'e':
                        digit=14;
                        break;
                    case 'f':
                        digit=15;
                        break;
                }
                value+=weight*digit;
            }
        }
        return value;
    }
    private boolean checkVersionOperation(String operation , String property, String data)
    {
        String[] appversion;
        String[] configversion;
        appversion = property.split("\\."); //將輸入的app版本依.分組
        configversion = data.split("\\."); //將RemoteConfig的版本依.分組
        StringBuilder appversionhex = new StringBuilder(); //app版本的hex字串
        StringBuilder configversionhex = new StringBuilder(); //configversion的hex字串
        // Only the leading parts both versions share are compared: app "1.2.3" against config
        // "1.2" compares 1.2 with 1.2, so == holds.
        int lastPart;
        lastPart=appversion.length;
        if (configversion.length<appversion.length)
            lastPart=configversion.length;
        lastPart--;
        // Each part takes four hex digits, and the parts are appended from last to first with
        // their digits reversed, as hexStringToLong reads the first character as the lowest digit.
        // This leaves the first part in the highest digits. For example, "1.16" becomes
        // "01001000", which reads as 0x00010010.
        for(int k=lastPart;k>=0;k--) //由最小的數字開始進行字串轉換
        {
            appversionhex.append(new StringBuilder(String.format("%04x", Integer.parseInt(appversion[k]))).reverse());
        }
        for(int k=lastPart;k>=0;k--)
        {
            configversionhex.append(new StringBuilder(String.format("%04x", Integer.parseInt(configversion[k]))).reverse());
        }
        //將input版本字串和remoteConfig版本字串轉換成長整數並依運算子進行比較
        long appVersionNumber,configVersionNumber;
        appVersionNumber= hexStringToLong(appversionhex.toString());
        configVersionNumber= hexStringToLong(configversionhex.toString());
        // The app version is the left side: 'appversion' >= '1.16' with app "1.20" compares
        // 0x00010014 with 0x00010010 and is true.
        return executeOperation(operation, appVersionNumber, configVersionNumber);
    }
    private boolean checkOperation(String operation , Object property, Object data)
    {
        return executeOperation(operation, property, data);
    }
    private boolean inspectionPercentage(String operation , Object property)
    {
        // num is the percentage given in the condition, from mData; the caller's property for this
        // name is not read.
        int num = Integer.parseInt(property.toString());
        ComponentService comService = ComponentService.getInstance();
        String deviceId = comService.getDeviceId();
        // A missing id is treated as empty, which selects the random draw.
        if (deviceId == null) deviceId="";
        // With no device id a new draw from 0 to 100 is made on every call, so the answer can
        // change between calls. With an id, the bucket is the sum of its character codes mod 100
        // and stays fixed for that id: "ab" gives 97 + 98 = 195, bucket 95.
        Random rand = new Random();
        int perNum = rand.nextInt(101); //0-100
        if (operation.equals("==")){
            if (deviceId.isEmpty()) {
                if (perNum == num)
                    return true;
            }else {
                long total = 0;
                for (int i = 0; i < deviceId.length(); i++) {
                    total += (deviceId.charAt(i));
                }
                if (total % 100 == num)
                    return true;
            }
        }
        else if (operation.equals(">=")){
            if (deviceId.isEmpty()) {
                // Across the branches a bucket of 0 passes > and >= and fails < and <=, so it acts
                // as 100: with num 30, bucket 0 fails < but passes >=.
                if (perNum==0||perNum >= num)
                    return true;
            }else {
                long total = 0;
                for (int i = 0; i < deviceId.length(); i++) {
                    total += (deviceId.charAt(i)); //將字元轉換為數字並累計
                }
                int per = (int) (total % 100); //將數字轉換為百分比
                if (per==0|| per >= num)
                    return true;
            }
        }
        else if (operation.equals(">")){
            if (deviceId.isEmpty()) {
                if ( perNum==0||perNum > num)
                    return true;
            }else {
                long total = 0;
                for (int i = 0; i < deviceId.length(); i++) {
                    total += (deviceId.charAt(i)); //將字元轉換為數字並累計
                }
                int per = (int) (total % 100); //將數字轉換為百分比
                if ( per==0|| per > num)
                    return true;
            }
        }
        else if (operation.equals("<=")){
            if (deviceId.isEmpty()) {
                if (perNum!=0&&perNum <= num)
                    return true;
            }else {
                long total = 0;
                for (int i = 0; i < deviceId.length(); i++) {
                    total += (deviceId.charAt(i));
                }
                int per = (int) (total % 100);
                if (per!=0&& per <= num)
                    return true;
            }
        }
        else if (operation.equals("<")){
            if (deviceId.isEmpty()) {
                if (perNum!=0&&perNum < num)
                    return true;
            }else {
                long total = 0;
                for (int i = 0; i < deviceId.length(); i++) {
                    total += (deviceId.charAt(i));
                }
                int per = (int) (total % 100);
                if (per!=0&& per < num)
                    return true;
            }
        }
        // Any other operator, "!=" included, gives false.
        return false;
    }
    /**
     * A key containing "appversion" is compared as a dotted version and any other key by value
     * type, both against the property set with setProperty under the same key; a key containing
     * "percent" compares the device's percentage bucket with the value.
     */
    private boolean checkKeyword(String keyword){
        boolean result;
        // Stripping the "#n" suffix gives the lower-cased name under which setProperty stored the
        // property.
        String name = keyword.substring(0, keyword.lastIndexOf('#'));
        // The test is on the whole key, so any name that merely contains "appversion" takes this
        // branch.
        if (keyword.indexOf("appversion")>=0)
        {
            String operation =(String) mOperations.get(keyword);
            String property = mProperties.get(name).toString();
            String data = mData.get(keyword).toString();
            result = checkVersionOperation(operation,property,data);
        }
        else if (keyword.indexOf("percent")>=0) {
            result = inspectionPercentage((String) mOperations.get(keyword), mData.get(keyword));
        }
        else {
            String operation =(String) mOperations.get(keyword);
            Object property = mProperties.get(name);
            Object data = mData.get(keyword);
            result = checkOperation(operation,property,data);
        }
        return result;
    }
    /**
     * The runtime type of left decides how right is read: Integer, Double and Long parse its text,
     * String compares the text, and Boolean compares lower-cased text. Strings and Booleans
     * support only == and !=; for Strings, == trims the right text but != does not. A parse
     * failure, a null operation or right, or an unlisted operator gives false.
     */
    private boolean executeOperation(String operation , Object left, Object right) {
        //防止轉換型別出錯
        try {
            switch (operation) {
                case "!=":
                    if (left instanceof Integer) {
                        return ((Integer) left != Integer.parseInt(right.toString()));
                    } else if (left instanceof String) {
                        return !left.equals(right.toString());
                    } else if (left instanceof Double) {
                        return !((Double) left == Double.parseDouble(right.toString()));
                    } else if (left instanceof Boolean) {
                        String leftText=left.toString().toLowerCase();
                        String rightText=right.toString().toLowerCase();
                        return !(leftText.equals(rightText));
                    } else if (left instanceof Long) {
                        return !((Long) left == Long.parseLong(right.toString()));
                    } else
                        return false;

                case ">":
                    if (left instanceof Integer) {
                        return ((Integer) left > Integer.parseInt(right.toString()));
                    } else if (left instanceof Double) {
                        return (((Double) left) > Double.parseDouble(right.toString()));
                    } else if (left instanceof Long) {
                        return (((Long) left) > Long.parseLong(right.toString()));
                    } else
                        return false;
                case ">=":
                    if (left instanceof Integer) {
                        return ((Integer) left >= Integer.parseInt(right.toString()));
                    } else if (left instanceof Double) {
                        return (((Double) left) >= Double.parseDouble(right.toString()));
                    } else if (left instanceof Long) {
                        return (((Long) left) >= Long.parseLong(right.toString()));
                    } else
                        return false;
                case "==":
                    if (left instanceof Integer) {
                        return (((Integer) left) == Integer.parseInt(right.toString()));
                    } else if (left instanceof String) {
                        return (left.equals(right.toString().trim()));
                    } else if (left instanceof Double) {
                        return (((Double) left) == Double.parseDouble(right.toString()));
                    } else if (left instanceof Boolean) {
                        String leftText=left.toString().toLowerCase();
                        String rightText=right.toString().toLowerCase();
                        return (leftText.equals(rightText));
                    } else if (left instanceof Long) {
                        return (((Long) left) == Long.parseLong(right.toString()));
                    } else
                        return false;
                case "<":
                    if (left instanceof Integer) {
                        return (((Integer) left) < Integer.parseInt(right.toString()));
                    } else if (left instanceof Double) {
                        return (((Double) left) < Double.parseDouble(right.toString()));
                    } else if (left instanceof Long) {
                        return (((Long) left) < Long.parseLong(right.toString()));
                    } else
                        return false;
                case "<=":
                    if (left instanceof Integer) {
                        return (((Integer) left) <= Integer.parseInt(right.toString()));
                    } else if (left instanceof Double) {
                        return (((Double) left) <= Double.parseDouble(right.toString()));
                    } else if (left instanceof Long) {
                        return (((Long) left) <= Long.parseLong(right.toString()));
                    } else
                        return false;
                // Used by checkCondition to join results; both sides must be Booleans, which the
                // autoboxed results are.
                case "and":
                    if (left instanceof Boolean && right instanceof Boolean) {
                        return (((Boolean) left) && ((Boolean) right));
                    } else
                        return false;
                case "or":
                    if (left instanceof Boolean && right instanceof Boolean) {
                        return (((Boolean) left) || ((Boolean) right));
                    } else
                        return false;
            }
        }catch (Exception e){
            return false;
        }
        return false;
    }
    public boolean checkCondition()
    {
        boolean result = false;
        // With no property set, nothing is evaluated and the result is false.
        if (mProperties.size()>0) {
            HashMap map = new HashMap();

            // Results are keyed by source position from mDataIdx, so map.get(0) is the first
            // comparison.
            for(String keyword : mData.keySet()) {
                map.put(mDataIdx.get(keyword),checkKeyword(keyword));
            }
            //檢查運算
            if(mKeywords.size()>0) {
                //先比較(apptype and ab等運算), 再依序執行結果(and, or等)
                String execution;
                Boolean combined = false;
                int idx = 0;
                // Folds left to right: the first step joins results 0 and 1 with joiner 0, and
                // each later step joins the running value with the next result. For 'a' and 'b' or
                // 'c' with true, false, true: true and false is false, then false or true is true.
                for(int i = 0; i < map.size() ; i++)
                {
                    execution = mKeywords.get(idx);
                    boolean current = (boolean)map.get(i);
                    if(i == 0) {
                        // The pre-increment consumes result 1 here, so the loop's own increment
                        // moves on to result 2.
                        boolean next = (boolean)map.get(++i);
                        combined = executeOperation(execution,current,next);
                    }
                    else
                        combined = executeOperation(execution,combined,current);
                    idx++;
                }
                result = combined;
            }
            else
            {
                // A single comparison with no joiner returns its own result.
                result = (boolean)map.get(0);
            }
        }
        return result;
    }
}
