/*
 * Callback pair for a list of keyed variants: an item click or a delete, each reported by its key.
 */
package com.mivolin.core_1msmartphone.model.config.ui;

public interface RecycleViewVariantsOfParamItemListener {
    void onClickDelete(String key);
    void onItemClick(String key);
}
