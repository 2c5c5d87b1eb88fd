package it.alo.mrmobile.mrmclasses;

import android.text.TextUtils;

public class MRM_Utility
{
    /** Valore da scrivere in un testo o attributo XML: &, <, >, " e ' diventano entita' */
    public static String xml(Object value)
    {
        return TextUtils.htmlEncode(String.valueOf(value));
    }
}
