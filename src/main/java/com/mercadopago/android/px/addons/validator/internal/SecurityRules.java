package com.mercadopago.android.px.addons.validator.internal;

import com.mercadopago.android.px.addons.ESCManagerBehaviour;
import com.mercadopago.android.px.addons.model.SecurityValidationData;

/**
 * Passes when the data names its flow and, if it needs a saved security code, ESC is enabled.
 */
public final class SecurityRules implements Rule<SecurityValidationData> {

    private final ESCManagerBehaviour escManagerBehaviour;

    public SecurityRules(final ESCManagerBehaviour escManagerBehaviour) {
        this.escManagerBehaviour = escManagerBehaviour;
    }

    @Override
    public boolean apply(final SecurityValidationData data) {
        // An empty flowId always fails. ESC is only consulted when it is required: required with
        // the default behaviour gives false.
        return !data.getFlowId().isEmpty() && (!data.isEscRequired() || escManagerBehaviour.isESCEnabled());
    }
}
