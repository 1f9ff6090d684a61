// Stand-in for the User Messaging Platform's FormError (com.google.android.ump).
package com.google.android.ump;

public class FormError {
}
