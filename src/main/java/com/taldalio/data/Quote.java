/*
 * Holds one quote's text and author, read from the JSON fields "quote" and "author"; a missing
 * field makes the constructor throw JSONException.
 */
package com.taldalio.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Quote {

    private String text;
    private String author;

    public Quote(JSONObject quote) throws JSONException {
        this.text = quote.getString("quote");
        this.author = quote.getString("author");
    }

    public String getText() {
        return text;
    }

    public String getAuthor() {
        return author;
    }
}
