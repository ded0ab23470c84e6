package ru.yandex.speechkit;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static int bro_common_speech_mic_animation=0x7f040000;
    }
    public static final class attr {
    }
    public static final class color {
        public static int bro_common_omnibox_speech_circles=0x7f050000;
    }
    public static final class drawable {
        public static int bro_common_omnibox_autocomplete_tap_ahead=0x7f020000;
        public static int bro_common_speech_button=0x7f020001;
        public static int bro_common_speech_button_normal=0x7f020002;
        public static int bro_common_speech_button_pressed=0x7f020003;
        public static int bro_common_speech_mic=0x7f020004;
        public static int bro_common_speech_mic_back=0x7f020005;
        public static int bro_common_speech_mic_progress=0x7f020006;
        public static int bro_common_speech_progress_spinner=0x7f020007;
        public static int bro_common_speech_smile=0x7f020008;
        public static int bro_common_speech_spinner_back=0x7f020009;
        public static int bro_common_speech_spinner_image=0x7f02000a;
    }
    public static final class id {
        public static int bro_common_speech_button=0x7f08000a;
        public static int bro_common_speech_cancel=0x7f080002;
        public static int bro_common_speech_list=0x7f080008;
        public static int bro_common_speech_mic_back=0x7f080004;
        public static int bro_common_speech_mic_front=0x7f080006;
        public static int bro_common_speech_progress=0x7f080005;
        public static int bro_common_speech_ready=0x7f080007;
        public static int bro_common_speech_repeat=0x7f080001;
        public static int bro_common_speech_text=0x7f080009;
        public static int bro_common_speech_title=0x7f080000;
        public static int bro_common_speech_titles=0x7f080003;
    }
    public static final class layout {
        public static int bro_common_speech_error_dialog=0x7f030000;
        public static int bro_common_speech_error_dialog_buttons=0x7f030001;
        public static int bro_common_speech_search_dialog=0x7f030002;
        public static int bro_common_speech_search_dialog_buttons=0x7f030003;
        public static int bro_common_speech_search_list=0x7f030004;
        public static int bro_common_speech_search_list_item=0x7f030005;
        public static int bro_common_speech_wait_dialog=0x7f030006;
        public static int speechkit_recognizer_activity=0x7f030007;
    }
    public static final class string {
        public static int bro_common_speech_dialog_cancel_button=0x7f06000a;
        public static int bro_common_speech_dialog_hint=0x7f060005;
        public static int bro_common_speech_dialog_network=0x7f060009;
        public static int bro_common_speech_dialog_not_supported=0x7f060000;
        public static int bro_common_speech_dialog_open_error=0x7f06000b;
        public static int bro_common_speech_dialog_ready_button=0x7f060001;
        public static int bro_common_speech_dialog_repeat_button=0x7f060002;
        public static int bro_common_speech_dialog_timeout=0x7f060003;
        public static int bro_common_speech_dialog_title=0x7f060004;
        public static int bro_common_speech_dialog_unrecognized=0x7f060008;
        public static int bro_common_speech_dialog_wait=0x7f060006;
        public static int bro_common_speech_dialog_wait_before=0x7f060007;
    }
    public static final class style {
        public static int BrowserCommon=0x7f070000;
        public static int BrowserCommonSpeech=0x7f070001;
        public static int BrowserCommonSpeechButton=0x7f070002;
        public static int BrowserCommonSpeechDialog=0x7f070003;
    }
}
