package com.mivolin.imcontrollers.gui.scenarios.fragments.list;

/**
 * Интерфейс подписки вьюхи сценария на события
 */
public interface ScenarioItemListener {
    void onClickIco(String key);
    void onClickMainLayout(String key);
    void onClickSettings(String key);
    /**
     * Takes list positions, unlike the other callbacks, which take scenario keys.
     */
    void onMoveItem(int fromPosition, int toPosition);
}
