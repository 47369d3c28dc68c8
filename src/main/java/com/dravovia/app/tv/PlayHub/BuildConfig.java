package com.dravovia.app.tv.PlayHub;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
