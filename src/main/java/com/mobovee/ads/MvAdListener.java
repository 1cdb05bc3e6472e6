package com.mobovee.ads;

import java.util.List;

/**
 * Receives the answer to one request for offers: either an AdError, or a result type with a list
 * of offers.
 */
public interface MvAdListener
{
    void onError(AdError error);

    void getOfferResult(int resultType, List<MvOfferInfo> offerList);
}
