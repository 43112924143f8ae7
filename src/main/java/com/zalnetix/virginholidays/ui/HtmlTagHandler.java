package com.zalnetix.virginholidays.ui;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.Stack;

/**
 * Handles the list tags Html.fromHtml leaves out: each item of a ul starts a new line with a
 * bullet, each item of an ol with its number, indented by how deeply the list is nested.
 */
public class HtmlTagHandler implements Html.TagHandler {

    private static final String TAG = "HtmlTagHandler";

    private static final int UNORDERED = -1;

    /** One entry per open list: UNORDERED, or the number of the last item of an ordered list. */
    private final Stack<Integer> mLists = new Stack<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            if (opening) {
                mLists.push(tag.equalsIgnoreCase("ul") ? UNORDERED : 0);
            } else if (!mLists.isEmpty()) {
                mLists.pop();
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

    private static void startNewLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
