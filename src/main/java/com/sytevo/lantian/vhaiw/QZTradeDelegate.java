/*
 * SyteVo reports catalogue, purchase and consume results here; each successful purchase is
 * followed by one consume result for the same order.
 */
package com.sytevo.lantian.vhaiw;

import java.util.Map;

public interface QZTradeDelegate {
    void requestProductsSuccess(BKProduct[] products);

    void requestProductsFailure(ZRError error);

    void buyProductSuccess(Map<String, Object> order);

    void buyProductFailure(ZRError error);

    void consumeSuccess(Map<String, ?> order);

    void consumeFailure(ZRError error);
}
