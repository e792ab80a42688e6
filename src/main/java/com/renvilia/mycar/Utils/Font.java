package com.renvilia.mycar.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives every TextView under a view the typeface of a font asset.
 */
public class Font {
    private final Context context;

    public Font(Context context) {
        this.context = context;
    }

    /**
     * Applies the font to the activity's content. With bold set, the bold style of it is used.
     */
    public void setFont(Activity activity, String assetPath, boolean bold) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        apply(activity.findViewById(android.R.id.content), bold ? Typeface.create(typeface, Typeface.BOLD) : typeface);
    }

    public void setFont(View root, String assetPath) {
        apply(root, Typeface.createFromAsset(context.getAssets(), assetPath));
    }

    private void apply(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), typeface);
            }
        }
    }
}
