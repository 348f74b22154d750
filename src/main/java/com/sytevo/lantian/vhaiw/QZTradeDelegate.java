package com.sytevo.lantian.vhaiw;

import java.util.Map;

public interface QZTradeDelegate {
    void requestProductsSuccess(BKProduct[] products);

    void requestProductsFailure(ZRError error);

    void buyProductSuccess(Map<String, Object> paramMap);

    void buyProductFailure(ZRError error);

    void consumeSuccess(Map<String, ?> paramMap);

    void consumeFailure(ZRError error);
}
