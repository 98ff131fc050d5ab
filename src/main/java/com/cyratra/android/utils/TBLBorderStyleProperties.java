package com.cyratra.android.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.cyratra.android.TBLWebView;

/**
 * Class representing border style properties.
 * The class contains the methods to convert the properties to GradientDrawable and add/remove it
 * to/from the TBLWebView.
 * The border properties are in the format: w:borderWidth,c:borderColor,r:borderRadius.
 */
public class TBLBorderStyleProperties {
    private static final String TAG = TBLBorderStyleProperties.class.getSimpleName();

    private static final String COMMA_SEPARATOR = ",";
    private static final String COLON_SEPARATOR = ":";

    private static final int BORDER_WIDTH_POSITION = 0;
    private static final int BORDER_COLOR_POSITION = 1;
    private static final int BORDER_RADIUS_POSITION = 2;

    private static final int DEFAULT_BORDER_WIDTH = 1;
    private static final String DEFAULT_BORDER_COLOR = "#000000";
    private static final float DEFAULT_BORDER_RADIUS = 0;

    private final int mBorderWidth;
    private final int mBorderColor;
    private final float mBorderRadius;

    /**
     * Constructor to create a TBLBorderStyleProperties object from the given parameters
     *
     * @param borderWidth  the width of the border
     * @param borderColor  the color of the border
     * @param borderRadius the radius of the border
     */
    public TBLBorderStyleProperties(int borderWidth, int borderColor, float borderRadius) {
        mBorderWidth = borderWidth;
        mBorderColor = borderColor;
        mBorderRadius = borderRadius;
    }

    /**
     * Parse the border properties from the given string.
     * Parsing failures are logged as debug and a TBLBorderStyleProperties object
     * with default width and color is created.
     * <p>
     * The format of the border properties should be: w:borderWidth,c:borderColor,r:borderRadius.
     *
     * @param borderProperties the border properties string.
     *
     * @return a new TBLBorderStyleProperties object or null if the string is null or empty.
     */
    public static TBLBorderStyleProperties parseBorderProperties(String borderProperties) {
        if (TextUtils.isEmpty(borderProperties)) {
            return null;
        }
        int borderWidth = DEFAULT_BORDER_WIDTH;
        int borderColor;
        float borderRadius = DEFAULT_BORDER_RADIUS;
        try {
            // Fields are read by position, not by key, so the order must be width, color, radius;
            // fewer than three comma parts throws and falls to the catch block.
            String[] properties = borderProperties.split(COMMA_SEPARATOR);

            String[] borderWidthSplit = properties[BORDER_WIDTH_POSITION].split(COLON_SEPARATOR);
            int parsedWidth = 0;
            if (borderWidthSplit.length == 2) {
                // A missing value or an explicit "w:0" both end up as the default width of 1.
                parsedWidth = Integer.parseInt(borderWidthSplit[1]);
            }
            parsedWidth = parsedWidth == 0 ? DEFAULT_BORDER_WIDTH : parsedWidth;

            String[] borderColorSplit = properties[BORDER_COLOR_POSITION].split(COLON_SEPARATOR);
            if (borderColorSplit.length == 2) {
                // Color.parseColor throws IllegalArgumentException for an unknown color string,
                // which sends the whole parse to the catch block.
                borderColor = Color.parseColor(borderColorSplit[1]);
            } else {
                borderColor = Color.parseColor(DEFAULT_BORDER_COLOR);
            }

            String[] borderRadiusSplit = properties[BORDER_RADIUS_POSITION].split(COLON_SEPARATOR);
            if (borderRadiusSplit.length == 2) {
                borderRadius = Float.parseFloat(borderRadiusSplit[1]);
            }

            // The parsed width is applied only when the whole string was parsed
            borderWidth = parsedWidth;
        } catch (Exception e) {
            TBLLogger.d(TAG, "Failed to parse border properties: " + borderProperties + " " + e.getMessage());
            TBLLogger.d(TAG, "The format of the border properties should be: " +
                    "w:borderWidth,c:borderColor,r:borderRadius");
            // Color is always reset to black on failure, even if a valid color was already parsed,
            // because the local may still be unassigned at this point.
            borderColor = Color.parseColor(DEFAULT_BORDER_COLOR);
        }

        return new TBLBorderStyleProperties(borderWidth, borderColor, borderRadius);
    }

    /**
     * Add border drawable to the given TBLWebView.
     * The background of the TBLWebView will be replaced with the created
     * border drawable.
     */
    public void addBorderToWebView(TBLWebView webView) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Zero and negative radii leave the drawable with square corners.
        if (mBorderRadius > 0) {
            gradientDrawable.setCornerRadius(mBorderRadius);
        }
        // A transparent fill keeps the web content visible so that only the stroke shows.
        gradientDrawable.setColor(Color.TRANSPARENT);
        gradientDrawable.setStroke(mBorderWidth, mBorderColor);

        // Replaces any existing background and throws if the web view is null.
        webView.setBackground(gradientDrawable);
    }

    /**
     * Remove the border drawable from the given TBLWebView.
     */
    public void removeBorderFromWebView(TBLWebView webView) {
        if (webView != null) {
            webView.setBackground(null);
        }
    }


    /**
     * Returns true if the border drawable should be added to the given TBLWebView.
     * The decision is based on the background of the TBLWebView.
     * If the background is null, a border will be added to TBLWebView.
     */
    public boolean shouldAddBorderToWebView(TBLWebView tblWebView) {
        // A border is added only over an empty background, so a background set elsewhere is never
        // overwritten.
        return tblWebView != null && tblWebView.getBackground() == null;
    }

    /**
     * Returns the border color.
     */
    public int getBorderColor() {
        return (mBorderColor);
    }

    /**
     * Returns the border radius.
     */
    public float getBorderRadius() {
        return (mBorderRadius);
    }

    /**
     * Returns the border width.
     */
    public int getBorderWidth() {
        return (mBorderWidth);
    }
}
