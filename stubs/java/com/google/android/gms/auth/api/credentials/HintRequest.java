/* Stand-in for Google Play services' HintRequest: which identifiers (phone numbers, e-mail
 * addresses) the hint picker is to offer. */
package com.google.android.gms.auth.api.credentials;

public final class HintRequest {
    private final boolean phoneNumberIdentifierSupported;
    private final boolean emailAddressIdentifierSupported;

    private HintRequest(boolean phoneNumberIdentifierSupported, boolean emailAddressIdentifierSupported) {
        this.phoneNumberIdentifierSupported = phoneNumberIdentifierSupported;
        this.emailAddressIdentifierSupported = emailAddressIdentifierSupported;
    }

    public boolean isPhoneNumberIdentifierSupported() {
        return phoneNumberIdentifierSupported;
    }

    public boolean isEmailAddressIdentifierSupported() {
        return emailAddressIdentifierSupported;
    }

    public static final class Builder {
        private boolean phoneNumberIdentifierSupported;
        private boolean emailAddressIdentifierSupported;

        public Builder() {
        }

        public Builder setPhoneNumberIdentifierSupported(boolean supported) {
            phoneNumberIdentifierSupported = supported;
            return this;
        }

        public Builder setEmailAddressIdentifierSupported(boolean supported) {
            emailAddressIdentifierSupported = supported;
            return this;
        }

        public HintRequest build() {
            // Only the two flags count here. Play services also accepts a request whose only
            // method is a list of account types, which this stub cannot set.
            if (!phoneNumberIdentifierSupported && !emailAddressIdentifierSupported) {
                throw new IllegalStateException("At least one authentication method must be specified");
            }
            return new HintRequest(phoneNumberIdentifierSupported, emailAddressIdentifierSupported);
        }
    }
}
