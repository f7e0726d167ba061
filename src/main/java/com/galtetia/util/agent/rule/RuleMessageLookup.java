/*
 * Picks a Korean or English rule-message bundle once, from the JVM's user.language property, and
 * serves lookups by case-insensitive key.
 */
package com.galtetia.util.agent.rule;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Rule Message 번역을 지원하는 클래스
 * 
 */
public final class RuleMessageLookup {

    /**
     * Set once in the static initializer and shared by every lookup.
     */
    private static ResourceBundle bundle;

    static {
        Locale targetLocale = null;
        String language = System.getProperty("user.language");

        if (language.equalsIgnoreCase("ko")) {
            targetLocale = Locale.KOREAN;
        } else {
            if (language.equalsIgnoreCase("en")) {
                targetLocale = Locale.ENGLISH;
            } else {
                targetLocale = Locale.ENGLISH; // default language
            }
        }

        // Reference comparison works because targetLocale holds the Locale.KOREAN constant itself.
        if (targetLocale == Locale.KOREAN) {
            bundle = ResourceBundle.getBundle(RuleMessage_ko.class.getName(), targetLocale);
        } else {
            bundle = ResourceBundle.getBundle(RuleMessage_en.class.getName(), targetLocale);
        }
    }

    public static String getMessage(String key)
    {
        String s = null;
        // Lowercasing makes "Foo" and "foo" resolve alike, so bundle keys must be lowercase; an
        // absent key makes getString throw MissingResourceException.
        s = bundle.getString(key.toLowerCase());
        return s;
    }

}
