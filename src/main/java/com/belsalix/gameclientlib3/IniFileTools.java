/*
 * Parses an INI stream once, in the constructor, into a table of section name to key to value; get
 * only looks values up in that table. Keys that come before any section header go into an unnamed
 * section stored under the empty name. A repeated header reopens the same section, and a repeated
 * key keeps its last value.
 */
package com.belsalix.gameclientlib3;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

// 读取 ini: [section] 与 key=value 行, ';' 或 '#' 开头为注释
class IniFileTools {
    private final Map<String, Map<String, String>> sections = new HashMap<>();

    IniFileTools(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        Map<String, String> current = new HashMap<>();
        sections.put("", current);
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                // The name is trimmed inside the brackets, so "[ net ]" and "[net]" are the same
                // section.
                String name = line.substring(1, line.length() - 1).trim();
                current = sections.get(name);
                if (current == null) {
                    current = new HashMap<>();
                    sections.put(name, current);
                }
            } else if (line.indexOf('=') > 0) {
                int pos = line.indexOf('=');
                current.put(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
            }
        }
        reader.close();
    }

    /**
     * Returns the stored string, or defaultValue when the section or the key is absent; a key
     * written with nothing after '=' still counts as present.
     */
    Object get(String section, String key, Object defaultValue) {
        Map<String, String> values = sections.get(section);
        if (values == null || !values.containsKey(key)) {
            return defaultValue;
        }
        return values.get(key);
    }
}
