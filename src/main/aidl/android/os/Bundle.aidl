package android.os;

// Declares the framework class for the interfaces here; generates nothing.
parcelable Bundle;
