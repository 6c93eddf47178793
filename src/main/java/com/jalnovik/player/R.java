package com.jalnovik.player;

public final class R {
  private R() {}

  public static final class color {
    public static int background = 0x7f06001d;
    public static int border = 0x7f060022;
    public static int orange = 0x7f0603ce;
    public static int orange_light = 0x7f0603cf;
    public static int surface = 0x7f0603de;
    public static int surface_high = 0x7f0603df;
    public static int text_primary = 0x7f0603e6;
    public static int text_secondary = 0x7f0603e7;

    private color() {}
  }

  public static final class drawable {
    public static int button_secondary = 0x7f080081;
    public static int jalnovik_icon = 0x7f0800ba;
    public static int panel_background = 0x7f080208;

    private drawable() {}
  }

  public static final class id {
    public static int castButton = 0x7f09007f;
    public static int clearSubtitleButton = 0x7f090099;
    public static int mediaRouteButton = 0x7f090143;
    public static int movieButton = 0x7f090150;
    public static int movieLabel = 0x7f090151;
    public static int statusLabel = 0x7f09022c;
    public static int subtitleButton = 0x7f090233;
    public static int subtitleLabel = 0x7f090234;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 0x7f0c001c;

    private layout() {}
  }

  public static final class string {
    public static int app_name = 0x7f0f001c;
    public static int cast_movie = 0x7f0f0040;
    public static int choose_movie = 0x7f0f005b;
    public static int choose_subtitles = 0x7f0f005c;
    public static int clear_subtitles = 0x7f0f005d;
    public static int no_movie = 0x7f0f010c;
    public static int no_subtitles = 0x7f0f010d;
    public static int ready = 0x7f0f0113;
    public static int tagline = 0x7f0f011b;

    private string() {}
  }

  public static final class style {
    public static int Theme_JalnoVik = 0x7f10027d;

    private style() {}
  }

  public static final class xml {
    public static int network_security_config = 0x7f120004;

    private xml() {}
  }
}
