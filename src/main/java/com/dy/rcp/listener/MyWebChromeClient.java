package com.dy.rcp.listener;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the course video page's web view.
 */
public class MyWebChromeClient extends WebChromeClient {
}
