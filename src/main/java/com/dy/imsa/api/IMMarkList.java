package com.dy.imsa.api;

/**
 * An empty class that declares no fields or methods.
 */
public class IMMarkList {
}
