/*
 * Supplies an immutable empty set each time a provider value is requested.
 */
package app.inject;

import com.google.firebase.inject.Provider;

import java.util.Collections;

public final class EmptySetProvider implements Provider {
    @Override // com.google.firebase.inject.Provider
    public final Object get() {
        return Collections.emptySet();
    }
}
