package com.melteno.kidsgamecommon;

public final class R {
  private R() {}

  public static final class attr {
    public static int activeColor = 2130968612;
    
    public static int activeType = 2130968613;
    
    public static int backColor = 2130968763;
    
    public static int centered = 2130968865;
    
    public static int clipPadding = 2130968908;
    
    public static int customTypeface = 2130969070;
    
    public static int fadeOut = 2130969204;
    
    public static int fillColor = 2130969211;
    
    public static int footerColor = 2130969261;
    
    public static int footerLineHeight = 2130969262;
    
    public static int footerTriangleHeight = 2130969263;
    
    public static int inactiveColor = 2130969312;
    
    public static int inactiveType = 2130969313;
    
    public static int selectedBold = 2130969727;
    
    public static int selectedColor = 2130969728;
    
    public static int selectedSize = 2130969729;
    
    public static int sidebuffer = 2130969780;
    
    public static int strokeColor = 2130969830;
    
    public static int textColor = 2130969939;
    
    public static int textSize = 2130969952;
    
    public static int titlePadding = 2130969987;
    
    public static int yPoint = 2130970064;

    private attr() {}
  }
  
  public static final class color {
    public static int iap_background = 2131099916;
    
    public static int transparent_background = 2131100537;

    private color() {}
  }
  
  public static final class drawable {
    public static int translucent_background = 2131231989;
    
    public static int ui_no = 2131232103;
    
    public static int ui_yes = 2131232108;

    private drawable() {}
  }
  
  public static final class id {
    public static int ContentLayout = 2131361796;
    
    public static int MaskView = 2131361802;
    
    public static int ad_unit = 2131361886;
    
    public static int native_ad = 2131363297;
    
    public static int native_ad_body = 2131363298;
    
    public static int native_ad_call_to_action = 2131363299;
    
    public static int native_ad_icon = 2131363300;
    
    public static int native_ad_media = 2131363301;
    
    public static int native_ad_social_context = 2131363302;
    
    public static int native_ad_title = 2131363303;
    
    public static int no = 2131363338;
    
    public static int title = 2131363638;
    
    public static int yes = 2131363746;

    private id() {}
  }
  
  public static final class layout {
    public static int fb_native_ad_layout = 2131558827;
    
    public static int native_ad_exit = 2131558987;
    
    public static int native_ad_x = 2131558988;

    private layout() {}
  }
  
  public static final class style {
    public static int Theme_Translucent = 2132017901;
    
    public static int common_alert_dialog = 2132018422;
    
    public static int iap_dialog = 2132018439;

    private style() {}
  }
  
  public static final class styleable {
    public static int[] CircleFlowIndicator = new int[] { 
        2130968612, 2130968613, 2130968865, 2130969204, 2130969211, 2130969312, 2130969313, 2130969830
       };
    
    public static int CircleFlowIndicator_activeColor = 0;
    
    public static int CircleFlowIndicator_activeType = 1;
    
    public static int CircleFlowIndicator_centered = 2;
    
    public static int CircleFlowIndicator_fadeOut = 3;
    
    public static int CircleFlowIndicator_fillColor = 4;
    
    public static int CircleFlowIndicator_inactiveColor = 5;
    
    public static int CircleFlowIndicator_inactiveType = 6;
    
    public static int CircleFlowIndicator_strokeColor = 7;
    
    public static int[] ProgressBar = new int[] { 
        16843039, 16843040, 16843062, 16843063, 16843064, 16843068, 16843071, 16843072
       };
    
    public static int ProgressBar_android_max = 2;
    
    public static int ProgressBar_android_maxHeight = 1;
    
    public static int ProgressBar_android_maxWidth = 0;
    
    public static int ProgressBar_android_minHeight = 7;
    
    public static int ProgressBar_android_minWidth = 6;
    
    public static int ProgressBar_android_progress = 3;
    
    public static int ProgressBar_android_progressDrawable = 5;
    
    public static int ProgressBar_android_secondaryProgress = 4;
    
    public static int[] SeekBar = new int[] { 16843074, 16843075 };
    
    public static int SeekBar_android_thumb = 0;
    
    public static int SeekBar_android_thumbOffset = 1;
    
    public static int[] SplashWidget = new int[] { 2130968763, 2130970064 };
    
    public static int SplashWidget_backColor = 0;
    
    public static int SplashWidget_yPoint = 1;
    
    public static int[] Theme = new int[] { 16842803 };
    
    public static int Theme_android_disabledAlpha = 0;
    
    public static int[] TitleFlowIndicator = new int[] { 
        2130968908, 2130969070, 2130969261, 2130969262, 2130969263, 2130969727, 2130969728, 2130969729, 
        2130969939, 2130969952, 2130969987
       };
    
    public static int TitleFlowIndicator_clipPadding = 0;
    
    public static int TitleFlowIndicator_customTypeface = 1;
    
    public static int TitleFlowIndicator_footerColor = 2;
    
    public static int TitleFlowIndicator_footerLineHeight = 3;
    
    public static int TitleFlowIndicator_footerTriangleHeight = 4;
    
    public static int TitleFlowIndicator_selectedBold = 5;
    
    public static int TitleFlowIndicator_selectedColor = 6;
    
    public static int TitleFlowIndicator_selectedSize = 7;
    
    public static int TitleFlowIndicator_textColor = 8;
    
    public static int TitleFlowIndicator_textSize = 9;
    
    public static int TitleFlowIndicator_titlePadding = 10;
    
    public static int[] ViewFlow = new int[] { 2130969780 };
    
    public static int ViewFlow_sidebuffer = 0;

    private styleable() {}
  }
}
