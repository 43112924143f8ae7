package com.zalnetix.virginholidays.ui;

import android.text.Editable;
import android.text.Html;
import android.text.style.BulletSpan;

import org.xml.sax.XMLReader;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Stack;

/**
 * Handles the list tags Html.fromHtml leaves out: each item of a ul starts a new line with a
 * bullet, each item of an ol with its number, indented by how deeply the list is nested. From API
 * 24 fromHtml takes ul and li itself and gives each item a BulletSpan; this then sees only ol, and
 * turns its items' bullets into numbers.
 */
public class HtmlTagHandler implements Html.TagHandler {

    private static final String TAG = "HtmlTagHandler";

    private static final int UNORDERED = -1;

    /** One entry per open list: UNORDERED, or the number of the last item of an ordered list. */
    private final Stack<Integer> mLists = new Stack<>();

    /** Where each open list starts in the output. */
    private final Stack<Integer> mStarts = new Stack<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            if (opening) {
                mLists.push(tag.equalsIgnoreCase("ul") ? UNORDERED : 0);
                mStarts.push(output.length());
            } else if (!mLists.isEmpty()) {
                int start = mStarts.pop();
                if (mLists.pop() != UNORDERED) {
                    numberBullets(output, start);
                }
            }
            startNewLine(output);
        } else if (tag.equalsIgnoreCase("li")) {
            startNewLine(output);
            if (opening) {
                for (int i = 1; i < mLists.size(); i++) {
                    output.append("    ");
                }
                // An item outside any list is shown as a bullet.
                if (mLists.isEmpty() || mLists.peek() == UNORDERED) {
                    output.append("\u2022 ");
                } else {
                    int number = mLists.pop() + 1;
                    mLists.push(number);
                    output.append(number + ". ");
                }
            }
        }
    }

    /**
     * Replaces the bullets fromHtml gave the items from start on with "1. ", "2. " and so on.
     */
    private static void numberBullets(final Editable output, int start) {
        BulletSpan[] bullets = output.getSpans(start, output.length(), BulletSpan.class);
        Arrays.sort(bullets, new Comparator<BulletSpan>() {
            @Override
            public int compare(BulletSpan lhs, BulletSpan rhs) {
                return output.getSpanStart(lhs) - output.getSpanStart(rhs);
            }
        });
        // From the last item back, so the inserted numbers move no item still to do.
        for (int i = bullets.length - 1; i >= 0; i--) {
            int at = output.getSpanStart(bullets[i]);
            output.removeSpan(bullets[i]);
            output.insert(at, (i + 1) + ". ");
        }
    }

    private static void startNewLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
