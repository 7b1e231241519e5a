package com.belsalix.gameclientlib3;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The rules CrashUtil relies on to read assets/config/StaticCfg.ini. */
public class IniFileToolsTest {

    @Test
    public void sectionsKeysCommentsAndDefaults() throws Exception {
        String text = "top=1\n"
                + "; comment=x\n"
                + "[System]\n"
                + "  AppId = 1024  \n"
                + "# Skipped=y\n"
                + "Url=http://h/?a=b\n"
                + "no equals sign\n"
                + "=orphan\n"
                + "[ Other ]\n"
                + "AppId=7\n"
                + "[System]\n"
                + "Area=cn\n";
        IniFileTools ini = new IniFileTools(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));

        assertEquals("1024", ini.get("System", "AppId", ""));
        assertEquals("7", ini.get("Other", "AppId", ""));
        assertEquals("cn", ini.get("System", "Area", ""));          // a section may be reopened
        assertEquals("http://h/?a=b", ini.get("System", "Url", "")); // split at the first '='
        assertEquals("1", ini.get("", "top", ""));                  // before any section
        assertEquals("-", ini.get("System", "Skipped", "-"));
        assertEquals("-", ini.get("", "; comment", "-"));
        assertEquals("-", ini.get("System", "", "-"));
        assertEquals("-", ini.get("System", "Missing", "-"));
        assertEquals("-", ini.get("Missing", "AppId", "-"));
    }
}
