package com.rallavik.localization;

public final class R {
}
