/*
 * Info screen titled Contact, showing the contact_text string resource.
 */
package com.jalvevio.music;

public class ContactActivity extends InfoActivity {

    public ContactActivity() {
        super("Contact", R.string.contact_text);
    }
}
