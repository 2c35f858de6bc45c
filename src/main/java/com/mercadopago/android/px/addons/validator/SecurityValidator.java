/*
 * Public entry point that checks security validation data by running a rule set built around the
 * held ESCManagerBehaviour.
 */
package com.mercadopago.android.px.addons.validator;

import com.mercadopago.android.px.addons.ESCManagerBehaviour;
import com.mercadopago.android.px.addons.model.SecurityValidationData;
import com.mercadopago.android.px.addons.validator.internal.SecurityRules;

public final class SecurityValidator {

    /**
     * Reference to implementation
     */
    private final ESCManagerBehaviour escManagerBehaviour;

    /**
     * Object constructor.
     *
     * @param escManagerBehaviour The escManagerBehaviour that will be used.
     */
    public SecurityValidator(final ESCManagerBehaviour escManagerBehaviour) {
        this.escManagerBehaviour = escManagerBehaviour;
    }

    /**
     * Builds a fresh SecurityRules on each call and returns its verdict.
     */
    public boolean validate(final SecurityValidationData securityValidationData) {
        return new SecurityRules(escManagerBehaviour).apply(securityValidationData);
    }
}
