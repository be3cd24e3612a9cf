// Stand-in for Firebase Auth (a sign-in service, not served): the app only declares a field of it.
package com.google.firebase.auth;

public class FirebaseAuth {
}
