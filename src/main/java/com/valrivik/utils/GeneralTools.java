/*
 * Small UI helpers that hold no state: they set a button's text, clickability and look in one
 * call, detect emoji by Unicode code point, keep a typed/max counter beside an EditText, and open
 * SmallPlayerActivity on a video.
 */
package com.valrivik.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.valrivik.activity.SmallPlayerActivity;
import com.valrivik.domain.VideoData;

public class GeneralTools {
    // SmallPlayerActivity hides its share button for this video id
    private static final int SHARE_BUTTON_HIDE = -2;

    /**
     * Text, clickability and background (drawable or color) of a button such as "get code".
     */
    public static void refreshUI(TextView view, String text, boolean clickable, int backgroundRes) {
        view.setText(text);
        view.setClickable(clickable);
        // Enabled is set along with clickable, so disabled-state colors in a selector apply as
        // well.
        view.setEnabled(clickable);
        view.setBackgroundResource(backgroundRes);
    }

    /**
     * Text, clickability and text color of a button such as "get code".
     */
    public static void changeUi(TextView view, String text, boolean clickable, int colorRes) {
        view.setText(text);
        view.setClickable(clickable);
        view.setEnabled(clickable);
        // colorRes must be a color resource id, not a color value; the result is resolved without
        // a theme.
        view.setTextColor(view.getContext().getResources().getColor(colorRes));
    }

    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        // Steps by code point rather than by char, so a surrogate pair such as U+1F600 is checked
        // whole: charCount gives 2 and i skips both halves.
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (isEmoji(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    private static boolean isEmoji(int cp) {
        // The ranges cover pictographs, symbols, dingbats, arrows, variation selectors and the
        // zero-width joiner. Single marks such as ©, ® and ™ also count, so text using them counts
        // as containing emoji.
        return cp >= 0x1F000 && cp <= 0x1FAFF
                || cp >= 0x2600 && cp <= 0x27BF
                || cp >= 0x2B00 && cp <= 0x2BFF
                || cp >= 0x2190 && cp <= 0x21FF
                || cp >= 0xFE00 && cp <= 0xFE0F
                || cp == 0x200D || cp == 0x20E3 || cp == 0x3030 || cp == 0x303D
                || cp == 0x00A9 || cp == 0x00AE || cp == 0x2122;
    }

    /**
     * Keeps counter at "typed/max", max being the EditText's length limit.
     */
    public static void addTextChangeListenner(EditText editText, final TextView counter, Activity activity) {
        // With no LengthFilter the limit stays 0 and the counter reads, for example, 5/0; with
        // several filters the last one wins.
        int max = 0;
        for (InputFilter filter : editText.getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                max = ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        final int limit = max;
        // Set once up front so a prefilled field shows its count before any typing.
        counter.setText(editText.getText().length() + "/" + limit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                counter.setText(s.length() + "/" + limit);
            }
        });
    }

    /**
     * Plays a video of the device (downloadable, not shared) in SmallPlayerActivity.
     */
    public static void startPlayer(Context context, String videoName, String videoUrl) {
        // No new-task flag is added, so context should be an Activity.
        Intent intent = new Intent(context, SmallPlayerActivity.class);
        intent.putExtra("video_data_send", new VideoData(SHARE_BUTTON_HIDE, videoName, videoUrl, 0));
        context.startActivity(intent);
    }
}
