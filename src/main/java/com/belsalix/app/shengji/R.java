package com.belsalix.app.shengji;

public final class R {
    private R() { }

    public static final class color {
        private color() { }

        public static int transparent = 0x7F0600F2;
    }

    public static final class drawable {
        private drawable() { }

        public static int icon = 0x7F08009A;
        public static int icon_aligame = 0x7F08009B;
        public static int icon_txysdk = 0x7F08009C;
        public static int icon_vivo = 0x7F08009D;
    }

    public static final class string {
        private string() { }

        public static int app_name = 0x7F10001D;
    }

    public static final class style {
        private style() { }

        public static int TipTheme = 0x7F11022C;
    }

    public static final class xml {
        private xml() { }

        public static int filepaths = 0x7F130001;
        public static int network_security_config = 0x7F130003;
    }
}
