/*
 * Declares short string keys for attribute data kinds as interface constants, which are public,
 * static and final, and gathers every key into one array for code that walks them all.
 */
package ru.telbeza.core.business.io.protocols.xps;

/** interface AttributesKind
  * "data kind" differ attributes
  */

public interface AttributesKind { 
  /**
   * Each constant's value is the same text as its own name.
   */
  static final String ADQ = "ADQ";
  static final String ANY = "ANY";
  static final String ED  = "ED";
  static final String EDC = "EDC";
  static final String EL  = "EL";
  static final String FD  = "FD";
  static final String GX  = "GX";
  static final String GXO = "GXO";
  static final String HV  = "HV";
  static final String HZ  = "HZ";
  static final String IC  = "IC";
  static final String MU  = "MU";
  static final String RG  = "RG";
  static final String SCP = "SCP";
  static final String SGD = "SGD";
  static final String SPR = "SPR";
  static final String ST  = "ST";
  static final String TA  = "TA";
  static final String TAQ = "TAQ";
  static final String TD  = "TD";
  static final String TG  = "TG";
  static final String TQ  = "TQ";
  static final String TV  = "TV";
  static final String XY  = "XY";
  static final String XYN = "XYN";
  static final String XYZ = "XYZ";
 
  /**
   * These eight keys share one declaration, but they follow the same rules as the keys above.
   */
  static final String WXY = "WXY",       
                      WZH = "WZH",
                      LMO = "LMO",
                      PCN = "PCN",
                      VCN = "VCN",
                      FCHP= "FCHP",
                      FPGV= "FPGV",
                      FPGP= "FPGP";

   /**
    * Holds all 34 keys, each once. The order is not alphabetical: ANY comes after WZH, and the
    * last eight follow their declaration order. Any code that depends on index positions depends
    * on this order.
    */
   static final String[] ATT_KIND_KEYS = {ADQ,ED,EDC,EL,FD,GX,GXO,HV,HZ,IC,MU,RG,SCP,SGD,SPR,ST,TA,TAQ,TD,TG,TQ,TV,XY,
                                          XYN,XYZ,WXY,WZH,ANY,LMO,PCN,VCN,FCHP,FPGV,FPGP};

}
