/*
 * Generic predicate contract: a rule reports whether given data passes.
 */
package com.mercadopago.android.px.addons.validator.internal;

public interface Rule<T> {

    boolean apply(T data);
}
