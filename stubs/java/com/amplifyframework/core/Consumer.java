// Stand-in for AWS Amplify (com.amplifyframework core, not served by the registry): receives the
// result or the error of an Amplify call.
package com.amplifyframework.core;

public interface Consumer<T> {
    void accept(T value);
}
