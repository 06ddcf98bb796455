package ru.telbeza.core.business.common.data.structure;

import java.util.ArrayList;
import java.util.List;

import ru.telbeza.core.foundation.common.U8String;

/**
 * class contenant des Configuration sur l'historique d'un DataSet
 */

public class HistoryInfo {
    private List<U8String> keyList_;
    private List<HistoryAttributes> valueList_;

    /**
     * Constructeur
     */
    public HistoryInfo() {
        super();
        keyList_ = new ArrayList<U8String>();
        valueList_ = new ArrayList<HistoryAttributes>();
    }

    public int getHistoryInfoCount() {
        return this.keyList_.size();
    }

    public void add(U8String piv, HistoryAttributes historyAtt) {
        // A PIV already present keeps its position and only its attributes are replaced; a new PIV
        // is appended. keyList_ and valueList_ stay index-aligned.
        if (keyList_.contains(piv)) {
            int index = keyList_.indexOf(piv);
            this.valueList_.set(index, historyAtt);
        } else {
            this.keyList_.add(piv);
            this.valueList_.add(historyAtt);
        }
    }

    /**
     * The live key list is returned; adding or removing through it would break the alignment with
     * valueList_.
     */
    public List<U8String> getPIVList() {
        return keyList_;
    }

    /**
     * Recoit le P.I.V du dataset (dataset identification) et retourne
     * l'HistoryAttribute correspondant
     *
     * @param piv
     */
    public HistoryAttributes getHistoryAttributes(U8String piv) {
        int index = keyList_.indexOf(piv);
        if (index == -1) {
            return null;
        }

        return valueList_.get(index);
    }

    /**
     * Recoit le P.I.V du dataset (dataset identification) et retourne
     * l'HistoryAttribute correspondant
     *
     * @param piv
     */
    public HistoryAttributes getHistoryAttributes(String piv) {
        return getHistoryAttributes(new U8String(piv));
    }

    public U8String getFirstPIV() {
        return keyList_.size() > 0 ? keyList_.get(0) : null;
    }

    /**
     * renvoie le P.I.V du dataset avant la piv recue, ou null si la piv est
     * correct et aucuns dataset est avant, renvoie null si la piv recu est
     * incorrect
     *
     * @param piv
     */
    public U8String getPreviousPIV(U8String piv) {
        int index = keyList_.indexOf(piv);
        // Both an unknown PIV (-1) and the first PIV (0) give null.
        return index <= 0 ? null : keyList_.get(index - 1);
    }

    /**
     * renvoie le P.I.V du dataset apres la piv recue, ou null si la piv est
     * correct et aucuns dataset est apres, renvoie null si la piv recu est
     * incorrect
     *
     * @param piv
     */
    public U8String getNextPIV(U8String piv) {
        int index = keyList_.indexOf(piv);
        return (index == -1 || index == keyList_.size() - 1) ? null : keyList_.get(index + 1);
    }

}
