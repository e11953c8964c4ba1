/*
 * Exposes a TextView's text to the editor. get and set read and write the text directly, and
 * getMethod names the public setText(CharSequence) method. The converter half maps the text to a
 * String and back.
 */
package com.apptimize;

import android.widget.TextView;

import java.lang.reflect.Method;

// The text of a TextView as an editor property, read and written as a String.
class TextProperty implements FieldAccessor<CharSequence, TextView>, Converter<CharSequence, String> {
    @Override
    public CharSequence get(TextView view) {
        return view.getText();
    }

    @Override
    public void set(TextView view, CharSequence value) {
        view.setText(value);
    }

    @Override
    public Method getMethod() throws NoSuchMethodException {
        return TextView.class.getMethod("setText", CharSequence.class);
    }

    @Override
    public Class<TextView> getType() {
        return TextView.class;
    }

    @Override
    public Class<CharSequence> getSourceClass() {
        return CharSequence.class;
    }

    @Override
    public Class<? extends String> getTargetClass() {
        return String.class;
    }

    @Override
    public CharSequence reverse(String value) {
        return value;
    }

    @Override
    public String forward(CharSequence value) {
        // String.valueOf turns a null text into the four-letter string "null" rather than null.
        return String.valueOf(value);
    }
}
