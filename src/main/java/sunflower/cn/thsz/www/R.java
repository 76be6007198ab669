package sunflower.cn.thsz.www;

public final class R {
    public static final class anim {
        public static final int coming=0x7f040000;
        public static final int going=0x7f040001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int android=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int splash=0x7f020002;
    }
    public static final class id {
        public static final int about=0x7f07000a;
        public static final int about_content=0x7f070000;
        public static final int cach=0x7f070008;
        public static final int id_url_dialog_hint1=0x7f070004;
        public static final int id_url_dialog_hint2=0x7f070006;
        public static final int id_url_dialog_spinner=0x7f070007;
        public static final int id_url_dialog_urlEdt=0x7f070005;
        public static final int id_url_dialog_view=0x7f070003;
        public static final int setUrl=0x7f070009;
        public static final int splashscreen=0x7f070001;
        public static final int webView=0x7f070002;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int main=0x7f030001;
        public static final int url_dialog_view=0x7f030002;
    }
    public static final class menu {
        public static final int menu=0x7f060000;
    }
    public static final class string {
        public static final int about=0x7f050003;
        public static final int about_text=0x7f050002;
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
}
