// Stand-in for the Cocos2d-x Lua bridge (org.cocos2dx.lib, game engine and Lua scripts, not rebuilt):
// every call that reaches the Lua side, bridge calls and the native callbacks, is appended to LOG
// as "name(arg1, arg2, ...)" for a run to read and clear.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());

    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        record("callLuaFunctionWithString", luaFunctionId, value);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        record("releaseLuaFunction", luaFunctionId);
    }

    static void record(String name, Object... args) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            line.append(i == 0 ? "" : ", ").append(args[i]);
        }
        LOG.add(line.append(')').toString());
    }
}
