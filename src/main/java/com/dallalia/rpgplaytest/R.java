package com.dallalia.rpgplaytest;

public final class R {
    public static final class color {
        private color() {}
        public static int launcher_background = 0x7f050033;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_foreground = 0x7f070057;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0c0000;
    }

    public static final class raw {
        private raw() {}
        public static int bell_clean = 0x7f0d0000;
        public static int bell_underwater = 0x7f0d0001;
    }

    private R() {}
}
