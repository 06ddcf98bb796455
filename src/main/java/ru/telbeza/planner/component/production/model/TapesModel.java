/*
 * Table model for the tape profiles of one production process. It builds its table from the
 * process manager's node table, listens for configuration, node and table-data messages, and
 * writes allocation results back as register values. Each writer follows one pattern: it builds a
 * GValue per profile and register, checks whether that profile already has a value in the
 * register, and sorts the value into an update list or an insert list that a single updateTable
 * call applies. The selection methods filter the profiles of a tape table by the processing name
 * in R2 and by numeric or textual ranges. Libri files get per-series names built from #n# tokens
 * in a template.
 */
package ru.telbeza.planner.component.production.model;

import gnu.regexp.RE;
import gnu.regexp.REMatch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.GenericTableModel;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.util.GeoUtils;

/**
 * The only field of its own is the process manager. The table, the data access and the
 * subscription helpers come from GenericTableModel.
 */
public class TapesModel extends GenericTableModel {

    /**
     * Supplies the node table, the process node and the model list. It is set once in the
     * constructor, and init, close and getModelById read it.
     */
    private ProcessManager _processMgr;
    
    private static final Logger LOGGER = Logger.getLogger(TapesModel.class);

    /**
     * _nodeTable must be assigned before init runs, because init builds the table from it. init is
     * called here, so a new model is already loaded and subscribed when the constructor returns.
     */
    public TapesModel(GDContext ctx, ProcessManager processMgr) {
        super(ctx);
        _processMgr = processMgr;
        _nodeTable = _processMgr.getTableNode();
        // abonnement que pour la gestion de configuration
        Messaging.instance().subscribe(this, "UPDATECONFIG");
        init();
    }

    /**
     * Order matters: the table is created from _nodeTable before its data is loaded. The Profil
     * and Register subscriptions use the ident of the table that getTable returns, and they are
     * skipped when there is no table.
     */
    @Override
    public void init(){
       
        // creation de la table
        createTable(_nodeTable);
        
        // chargement des donnees de la table
        _asproData.loadTableData(_table);

        // abonnement au noeud
        this.subscribe(Node.class.getName(), null, ""+_processMgr.getProcessNode().getId(), false, "file", null);
        
        AsproTable table = getTable();
        // abonnement sur les donnees
        if (table != null) {
            // Profil is subscribed with true in the fourth argument and Register with false. close
            // repeats these flags, so change both places together.
            this.subscribe( Profil.class.getName(), null, ""+table.getIdent_table(), true, null, null);
            this.subscribe( Register.class.getName(), null, ""+table.getIdent_table(), false, null, null);
        }
    }

    // ferme le model
    @Override
    public void close(){
        // desabonnements
        Messaging.instance().unsubscribe(this, "UPDATECONFIG");
        // The arguments must match those used in init one for one, so that the same subscriptions
        // are removed. The UPDATECONFIG removal above undoes the constructor's subscription.
        this.unsubscribe(Node.class.getName(), null, ""+_processMgr.getProcessNode().getId(), false, "file", null);
        AsproTable table = getTable();
        if (table != null) {
            this.unsubscribe(Profil.class.getName(), null, ""+table.getIdent_table(), true, null, null);
            this.unsubscribe(Register.class.getName(), null, ""+table.getIdent_table(), false, null, null);
        }
    }

    public ProcessManager getProcessManager(){
        return _processMgr;
    }
    // retourne le modele (Node) associe a l'id
    public Node getModelById(int ident_model){
        
        Node nodeModel = null;
        
        // Linear search over the process manager's models. The first model with the id wins, and
        // null is returned when no model has it.
        for (Node model :_processMgr.getModels()) {
            if (model.getId() == ident_model) {
                nodeModel = model;
                break;
            }
        }
        return nodeModel;
    }


    public Node getTapesById(int ident_node) {
        
        Node nodeTapes = null;
        
        // The same search over the project's tape table. It returns null when the id is absent.
        for (Node tapes :_projectData.getTableTapes()) {
            if (tapes.getId() == ident_node) {
                nodeTapes = tapes;
                break;
            }
        }
        return nodeTapes;
        
    }

    /**
     * series, nbCounts and dataProfiles are parallel: entry i of each describes the same series.
     * Every tape of every series gets up to six register values on its own profile. All of them
     * are collected first and then applied in one updateTable call, so any exception raised before
     * that call is logged and no value is written.
     */
    public void updateAllocateTapes(AsproTable tapesTable,
                                    List series,
                                    int[] nbCounts,
                                    List<Profil> dataProfiles,
                                    String tapProcessingField,
                                    String tapCommentField,
                                    String tapFlagField) {
        
        
        try{
            ArrayList<GValue> modsInsert = new ArrayList<GValue>();
            ArrayList<GValue> modsUpdate = new ArrayList<GValue>();
            boolean retour;

            // Registers of the tape table. Entries 1 to 5 receive k = 0 to 4 below, so the table
            // needs at least six registers.
            List<Register> registers = getRegisters(tapesTable);
            
            List<GValue> values;
            GValue val;
            GValue val2;
            Profil tape;
            Register register;
            TapesStructure tapStruct;
            
            // on recupere les valeurs
            for (int i=0; i < series.size(); i++) {

                // une serie
                tapStruct = (TapesStructure)series.get(i);
                
                // A null entry skips its series, but i still advances, which keeps dataProfiles
                // and nbCounts aligned with series.
                if (tapStruct != null) {
                    
                    List<Profil> tapes = tapStruct.getSerie();
                    // le profil associe a la serie
                    Profil profile = dataProfiles.get(i);
                    
                    // pour chaque bande
                    for (int j=0; j < tapes.size(); j++) {
                        
                        tape = tapes.get(j);
                        
                        // pour chaque registre
                        for (int k=0 ; k< 6; k++) {
                            val = new GValue();
                            val.setIdent_profile(tape.getIdent_profile());
                            val.setIdent_table(tape.getIdent_table());
                            // si dernier registre
                            if (k==5) {
                                // The sixth value goes to the register named R20 instead of the
                                // next position in the list.
                                register = getRegisterByName(registers,"R20");
                            }
                            else {
                                register = registers.get(k+1);
                            }
                            val.setIdent_register(register.getIdent_register());

                            // k selects the content: 0 processing, 1 the series profile name, 2
                            // the tape count, 3 the rank, 4 the comment, 5 the flag. Empty
                            // processing, comment or flag text skips that register with continue,
                            // so any value already stored there is left as it is.
                            if (k==0) {
                                if (tapProcessingField.equals("")) {
                                    continue;
                                }
                                val.setValue(tapProcessingField);
                            }
                            // le nom du profil
                            else if (k==1){
                                val.setValue(profile.getName());
                            }
                            // le nombre de bandes de cette serie
                            else if (k==2){
                                // The count comes from nbCounts, not from the size of the series.
                                // With nbCounts[i] = 8, every tape of the series gets 8 here.
                                val.setValue(String.valueOf(nbCounts[i]));
                            }
                            // son rang dans cette serie
                            else if (k==3){
                                // The rank is 1-based. In a series of 8 tapes the ranks run from 1
                                // to 8, in list order.
                                val.setValue(String.valueOf(j+1));
                            }
                            // le commentaire
                            else if (k==4){
                                if (tapCommentField.equals("")) {
                                    continue;
                                }
                                else {
                                    val.setValue(tapCommentField);
                                }
                            }
                            // le flag
                            else if (k==5){
                                if (tapFlagField.equals("")) {
                                    continue;
                                }
                                else {
                                    val.setValue(tapFlagField);
                                }
                            }
                            // The register's values are read again for every value. An existing
                            // entry for this tape's profile turns the value into an update;
                            // otherwise it becomes an insert.
                            if (val.getValue() != null) {
                                // recuperation des valeurs du registre
                                values = getRegisterValues(register);
                                boolean trouve = false;
                                if (values != null) {
                                    for (int n = 0; n < values.size(); n++) {
                                        val2 = values.get(n);
                                        if (val2.getIdent_profile() == tape.getIdent_profile()) {
                                            trouve = true;
                                            break;
                                        }
                                    }
                                }
                                if (trouve) {
                                    modsUpdate.add(val);
                                }
                                else {
                                    modsInsert.add(val);
                                }
                            }
                        }
                    }
                }
            }
            // mise a jour de la table
            retour = updateTable(modsInsert, modsUpdate, null, null);
            // updateTable reports failure by returning false rather than by throwing, so the
            // failure is only logged here.
            if (!retour) {
                LOGGER.error( "updateAllocateTapes:updateTable -probleme");
            }
        }
        catch(Exception e){
            LOGGER.error( "updateAllocateTapes: ", e);
        }
    }

    /**
     * selectedProfiles is parallel to series: profile i receives one summary value for series i in
     * the Aspro register nameReg. When nameReg is R1, that summary also becomes the profile's
     * name.
     */
    public void updateAllocateAspro(List<Profil> selectedProfiles, String nameReg, List series, String tapTypeField){
        
        try{
            boolean retour;

            // Recupere le registre
            List<Register> registers = getAsproRegisters();
            Register register = getRegisterByName(registers,nameReg);

            // recupere les valeurs du registre
            List<GValue> values = getRegisterValuesOnTable(register);

            ArrayList<GValue> modsUpdate = new ArrayList<GValue>();
            ArrayList<GValue> modsInsert = new ArrayList<GValue>();
            ArrayList<Profil> profilesUpdate = new ArrayList<Profil>();
            GValue val;
            GValue val2;
            Profil profile;
            TapesStructure tapStruct;
            boolean trouve = false;
            
            // on recupere les valeurs
            for (int i=0; i < series.size(); i++) {

                // on recupere le prochain profil
                profile = selectedProfiles.get(i);
                
                // une serie
                tapStruct = (TapesStructure)series.get(i);
                
                if (tapStruct != null) {
                    List serie = tapStruct.getSerie();
                    String prefix = tapStruct.getPrefix();

                    // The first and last tapes of the series bound the range. A series of one tape
                    // yields a single name with no dash.
                    Profil tape1 = (Profil)serie.get(0);
                    Profil tape2;
                    if (serie.size() == 1) {
                        tape2 = null;
                    }
                    else {
                        tape2 = (Profil)serie.get(serie.size()-1);
                    }
                    // The tape type is the trimmed text before the first colon. Without a colon,
                    // indexOf gives -1, substring throws, and the whole call is logged with
                    // nothing written.
                    int index = tapTypeField.indexOf(":",0);
                    String tapesType = tapTypeField.substring(0,index).trim();
                    String value;
                    // Example: type field "LTO: x" and tapes T001 to T010. An empty prefix gives
                    // LTOT001-LTOT010. With prefix T, each name loses prefix-length leading
                    // characters, giving LTO001-LTO010, and the step below then makes it PREFIX=T,
                    // LTO001-LTO010.
                    if (prefix.equals("")) {
                        if (tape2 == null) {
                            value = tapesType + tape1.getName();
                        }
                        else {
                            value = tapesType + tape1.getName() + "-" + tapesType + tape2.getName();
                        }
                    }
                    else {
                        if (tape2 == null) {
                            // The prefix is removed by its length only and is not compared with
                            // the name. A name shorter than the prefix therefore throws.
                            value = tapesType + tape1.getName().substring(prefix.length());
                        }
                        else {
                            value = tapesType + tape1.getName().substring(prefix.length()) + "-" + tapesType + tape2.getName().substring(prefix.length());
                        }
                    }
                    if (!prefix.equals("")) {
                        value = "PREFIX=" + prefix + ", " + value;
                    }
                    val = new GValue();
                    val.setIdent_profile(profile.getIdent_profile());
                    val.setIdent_register(register.getIdent_register());
                    val.setIdent_table(profile.getIdent_table());
                    val.setValue(value);

                    // change le nom du profil
                    if (nameReg.equals("R1")) {
                        profilesUpdate.add(profile);
                        profile.setName(value);
                    }
                    
                    // cherche si l'allocation est anterieure.
                    trouve = false;
                    if (values != null) {
                        for (int n = 0; n < values.size(); n++) {
                            val2 = values.get(n);
                            if (val2.getIdent_profile() == profile.getIdent_profile()) {
                                trouve = true;
                                break;
                            }
                        }
                    }
                    if (trouve) {
                        modsUpdate.add(val);
                    }
                    else {
                        modsInsert.add(val);
                    }
                 }
            }
           
            // mise a jour de la table
            retour = updateTable(modsInsert, modsUpdate, null, profilesUpdate);
            if (!retour) {
                LOGGER.error( "updateAllocateAspro:updateTable -probleme");
            }
        }
        catch(Exception e){
            LOGGER.error( "updateAllocateAspro:", e);
        }
    }

    /**
     * Writes caller-supplied strings, one per selected profile, into the Aspro register nameReg.
     * updateValues must be parallel to selectedProfiles. The insert/update split and the R1 rename
     * work as in updateAllocateAspro.
     */
    public void updateLibriINMRG(List<Profil> selectedProfiles, String nameReg, List updateValues){

        try{
            // Recupere le registre
            List<Register> registers = getAsproRegisters();
            Register register = getRegisterByName(registers, nameReg);
            
            ArrayList<GValue> modsUpdate = new ArrayList<GValue>();
            ArrayList<GValue> modsInsert = new ArrayList<GValue>();
            ArrayList<Profil> profilesUpdate = new ArrayList<Profil>();
            GValue val;
            GValue val2;
            Profil profile;
            String value;
            boolean trouve = false;
            // on recupere les anciennes valeurs
            List<GValue> values = getRegisterValues(register);

            // on recupere les valeurs
            for (int i=0 ; i< selectedProfiles.size(); i++) {
                profile = selectedProfiles.get(i);
                // updateValues must hold strings. Any other type throws a ClassCastException,
                // which ends the loop and is logged with nothing written.
                value = (String)updateValues.get(i);
                                
                // recupere le profil
                val = new GValue();
                val.setIdent_profile(profile.getIdent_profile());
                val.setIdent_register(register.getIdent_register());
                val.setIdent_table(profile.getIdent_table());
                
                val.setValue(value);
                // change le nom du profil
                if (nameReg.equals("R1")) {
                    profilesUpdate.add(profile);
                    profile.setName(value);
                }

                // cherche si l'allocation est anterieure.
                trouve = false;
                if (values != null) {
                    for (int n = 0; n < values.size(); n++) {
                        val2 = values.get(n);
                        if (val2.getIdent_profile() == profile.getIdent_profile()) {
                            trouve = true;
                            break;
                        }
                    }
                }
                if (trouve) {
                    modsUpdate.add(val);
                }
                else {
                    modsInsert.add(val);
                }
            }
           
            // mise a jour de la table
            updateTable(modsInsert, modsUpdate, null, profilesUpdate);
        }
        catch(Exception e){
            LOGGER.error( "updateLibriINMRG:", e);
        }
    }

    /**
     * Writes one libri file for each non-null series into libriPath, or into a subdirectory named
     * after the model when directory matching is off. Errors the user must act on are shown in
     * dialogs on fr and end the call early. Other exceptions are only logged.
     */
    public void updateAllocateLibri(String tapTypeField,
                                    List selectedProfiles,
                                    String modelName,
                                    boolean st,
                                    List series,
                                    String otherParamField,
                                    String libriName,
                                    String libriPath,
                                    JFrame fr){

        try{
            
            if (!getContext().isDirectoryMatching()) {
                // Example: path data and model M1 give data, then the platform separator, then M1.
                libriPath = libriPath + System.getProperty("file.separator")+modelName;
            }
            // verification si le directory existe sinon il le cree 
            File dir = new File (libriPath);
            if (!dir.exists()) {
                // mkdirs also creates missing parent directories. false means the directory could
                // not be made, and no file is attempted.
                boolean ok = dir.mkdirs();
                if (!ok) {
                    JOptionPane.showMessageDialog(fr,
                                                  "Cannot write libri *.bd\n"+
                                                  " Cannot create the directory "+libriPath,
                                                  "Error Message",
                                                  JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            
            // les suffixes des tables 
            String extension = ".lbd";

            // si le nom n'a pas d'extension, ajoute .lbd dans le nom
            int index = libriName.indexOf(".", 0);
            if (index == -1) {
                libriName += extension;
            }
            int nb = series.size();
            // on recupere les noms des libri
            // gere les #name_register#
           
            String[] libriNames = getLibriNames(libriName,libriPath,selectedProfiles, nb, fr);

            TapesStructure tapStruct;
            String libriName1;

            // Built once and shared by every series.
            String otherParams = createParametersForAll(otherParamField, st);
            
            // on recupere les valeurs
            for (int i=0 ; i< series.size(); i++) {

                // une serie
                tapStruct = (TapesStructure)series.get(i);

                // si existe
                if (tapStruct != null) {
                    
                    //  recupere le nom genere
                    libriName1 = libriNames[i];

                    // cree le fichier libri
                    LibriBDGenerator libriBD = new LibriBDGenerator(tapTypeField, tapStruct, otherParams, libriName1, fr);
                    
                    // ecrit dans le fichier
                    int status = libriBD.getStatus();
                    if (status == -1) {
                        JOptionPane.showMessageDialog(fr,
                                                          "Cannot write to "+libriName1,
                                                          "Error Message",
                                                          JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
            }
        }
        catch(Exception e){
            LOGGER.error( "updateAllocateLibri: ", e);
        }

        return;
    }

    /**
     * Joins the free parameter text with the STG flag. Examples: ("A=1", true) gives A=1,STG;
     * ("A=1,", true) gives A=1, STG; ("", true) gives STG; ("A=1,", false) gives A=1. Only one
     * trailing comma is removed, and otherParameters must not be null.
     */
    private String createParametersForAll(String otherParameters, boolean staged)  {

        String parameters = "";

        if (!otherParameters.equals("")) {
            parameters = otherParameters;
        }

        if (staged) {
            if (parameters.equals("")) {
                parameters = "STG";
            }
            else if (parameters.endsWith(",")){
                parameters += " STG";  
            }
            else {
                parameters += ",STG";  
            }
        }
        else {
            if (parameters.endsWith(",")){
                parameters = parameters.substring(0, parameters.length()-1);
            }
        }
        return parameters;
    }

    /**
     * Expands the #n# tokens of the template separately for each of the nb selected profiles and
     * puts dir in front of each result. After a dialog it returns null when a token gives no
     * register name, when a register has no values, or when anything throws.
     */
    private String[] getLibriNames(String libri, String dir, List selectedProfiles, int nb, JFrame fr){
        
        String[] nameLibris = new String[nb];
        
        try{

            RE regexparser = null;

            // initialise les regularExpression
            StringBuffer expressions = new StringBuffer();
            // Matches a hash, one or more digits and a hash, such as #12#.
            // GeoUtils.getRegisterName turns each matched token into a register name.
            expressions.append("#\\d+#");

            regexparser = new RE(expressions.toString());
            REMatch[] regs = regexparser.getAllMatches(libri);

            // regsValue is used only for its length. regsForProfile[i][j] holds the text for token
            // i and profile j.
            String[] regsValue = new String[regs.length];
            String[][] regsForProfile = new String[regs.length][nb];
            List<GValue> values;
            GValue val;
            String name;
            Profil profile;
            Register register;
            for (int i=0; i < regs.length; i++) {
                String regIndication = regs[i].toString();
                String regName = GeoUtils.getRegisterName(regIndication);
                // A null name means the token could not be turned into a register name, so naming
                // stops for every profile.
                if (regName == null) {
                    JOptionPane.showMessageDialog(fr,
                                                  "Cannot write libri *.bd\n"+
                                                  "Not good format for  "+regIndication,
                                                  "Error Message",
                                                  JOptionPane.ERROR_MESSAGE);
                    
                    return null;
                }
                // on recupere le profil
                else if (regName.equals("R1")) {
                    for (int j = 0; j < nb; j++) {
                        regsForProfile[i][j] = ((Profil)selectedProfiles.get(j)).getName();
                    }
                }
                else {
                    // recupere le registre
                    register = getRegisterByName(getAsproRegisters(), regName);
                    values = getRegisterValues(register);
                    // A register with no values at all stops the whole naming. A single profile
                    // that lacks a value only yields an empty part.
                    if (values == null) {
                        JOptionPane.showMessageDialog(fr,
                                                      "Cannot write libri *.bd\n"+
                                                      "Cannot find the value for the register "+register.getName(),
                                                      "Error Message",
                                                      JOptionPane.ERROR_MESSAGE);
                        return null;
                    }

                    // This loop runs over selectedProfiles.size(), while each row holds nb slots,
                    // so the list needs exactly nb entries.
                    for (int j = 0; j < selectedProfiles.size(); j++) { 
                        profile =  (Profil)selectedProfiles.get(j);
                        val = getValueByIdProfile(values, profile.getIdent_profile());
                        regsForProfile[i][j] = (val == null ? "" : val.getValue());
                    } 
                }
            }

            String libriNew;
            for (int i = 0; i < nb; i++) {
                libriNew = libri;
                for (int j = 0; j < regsValue.length; j++) {
                    name = regsForProfile[j][i];
                    // substitute with index 0 replaces the leftmost remaining token, so passing
                    // the token texts in order j fills each position once. Example: for template
                    // L_#1#_#5#.lbd, where the first token's register holds X and the second's
                    // holds Y, the result is L_X_Y.lbd.
                    libriNew = regexparser.substitute(libriNew, name, 0);
                }
                // Each entry is a full path: dir, the platform separator, then the expanded
                // template.
                nameLibris[i] = dir+System.getProperty("file.separator")+libriNew;
            }
        }                 
        catch(Exception e){
            JOptionPane.showMessageDialog(fr,
                                          "Cannot write libri *.bd\n"+
                                          "Cannot create libri name "+libri,
                                          "Error Message",
                                          JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return nameLibris;
        
    }

    /**
     * Keeps tapes processed by processName whose size range overlaps limitMin to limitMax. A
     * profile is added when R2 has a value for the process and regSel holds any value for it. It
     * is dropped again when its regMin value exceeds limitMax or its regMax value is below
     * limitMin.
     */
    public List<Profil> getSelectedTapes(AsproTable tapes,
                                 String processName,
                                 int limitMax,
                                 int limitMin,
                                 String regSel,
                                 String regMin,
                                 String regMax) {
        
        List<Profil> profiles;
        List<Register> registers;
        List<GValue> selectionValues;
        List<GValue> r2Values, rMinValues, rMaxValues;
        Register r2, rSel, rMin, rMax;
        GValue valr2, valSel, value;
        Profil profile;
        
        List<Profil> selectedTapes = new ArrayList<Profil>();
        // recupere les profils
        profiles = getProfiles(tapes);

        // recupere les registres
        registers = getRegisters(tapes);
        
        // recuperer le registre de processing
        r2 = getRegisterByName(registers, "R2");
        
        // recuperer le registre de la selection
        rSel = getRegisterByName(registers, regSel);

        // recuperer le registre de la taille minimum
        rMin = getRegisterByName(registers, regMin);

        // recuperer le registre de la taille maximum
        rMax = getRegisterByName(registers, regMax);
        
        // recupere les traitements sur les profils
        r2Values = getRegisterValues(r2 ,processName);
        
        // Without R2 values for the process nothing is added, and the min and max passes below can
        // only remove entries.
        if (r2Values != null) {
            // recupere les valeurs de regsel
            selectionValues = getRegisterValues(rSel);

            // pour tous les processing
            for (GValue r2Value : r2Values) {
                valr2 = r2Value;
                // recupere la valeur associee de la selection
                valSel = getValueByIdProfile(selectionValues, valr2.getIdent_profile());
                // si different de null
                if (valSel != null) {
                    // on recupere le profil associe
                    profile = getProfileById(profiles, valr2.getIdent_profile());
                    // Unlike the overloads, this method has no outer catch, so a failing lookup
                    // propagates to the caller.
                    selectedTapes.add(profile);
                }
            }
        }
        
        // recupere les valeurs minimum
        rMinValues = getRegisterValues(rMin);
        if (rMinValues != null) {
            for (GValue rMinValue : rMinValues) {
                value = rMinValue;
                try {
                    double val =Double.parseDouble(value.getValue());
                    // Example: limits 100 to 200. A tape with min 150 and max 300 stays, one with
                    // min 250 goes, and one with max 80 goes. Unparseable values are skipped, so
                    // such a tape stays.
                    if (val > limitMax) {
                        profile = getProfileById(profiles, value.getIdent_profile());
                        // remove drops the first equal entry and does nothing for a profile that
                        // was never selected.
                        selectedTapes.remove(profile);
                    }
                } catch(Exception e) {}
            }
        }

        // recupere les valeurs maximum
        rMaxValues = getRegisterValues(rMax);
        if (rMaxValues != null) {
            for (GValue rMaxValue : rMaxValues) {
                value = rMaxValue;
                try {
                    double val =Double.parseDouble(value.getValue());
                    if (val < limitMin) {
                        profile = getProfileById(profiles, value.getIdent_profile());
                        selectedTapes.remove(profile);
                    }
                } catch(Exception e) {}
            }
        }

        // retourne les bandes retenues
        return selectedTapes;
    }

    /**
     * Keeps a tape when its R2 entry matches processName and its value in reg parses as a number
     * from limitMin to limitMax, both ends included. A tape with no reg value, or a non-numeric
     * one, throws inside the inner try and is skipped.
     */
    public List<Profil> getSelectedTapes(AsproTable tapes, String processName, int limitMax, int limitMin, String reg) {
        
        List<Profil> profiles;
        List<Register> registers;
        List<GValue> selectedValues;
        List<GValue> r2Values;
        Register r2, r;
        Profil profile;
        
        List<Profil> selectedTapes = new ArrayList<Profil>();
        try {
            // recupere les profils
            profiles = getProfiles(tapes);

            // recupere les registres
            registers = getRegisters(tapes);

            // recuperer le registre de processing
            r2 = getRegisterByName(registers, "R2");

            // recuperer le registre de la selection
            r = getRegisterByName(registers, reg);

            // recupere les traitements sur les profils
            r2Values = getRegisterValues(r2);
            
            // recupere les valeurs de regsel
            selectedValues = getRegisterValues(r);

            if (r2Values != null) {
                // on selectionne les bandes avec le processing
                List<GValue> processingSelected = (List<GValue>)(DataUtilities.getDataList(r2Values, "value", processName));

                // pour tous les processing
                for (GValue processingSelected1 : processingSelected) {
                    GValue processValue = processingSelected1;
                    GValue value = getValueByIdProfile(selectedValues, processValue.getIdent_profile());
                    try {
                        double val =Double.parseDouble(value.getValue());
                        if (val >= limitMin && val <= limitMax) {
                            profile = getProfileById(profiles, processValue.getIdent_profile());
                            selectedTapes.add(profile);
                        }
                    } catch(Exception e) {}
                }
            }
        } catch(Exception e){
            // After an unexpected failure the tapes gathered so far are still returned.
            // getSelectedTapesForLines returns null instead.
            LOGGER.error( "getSelectedTapes :", e);
            return selectedTapes;
        }
        // retourne les bandes retenues
        return selectedTapes;
    }
    
    /**
     * The same selection as the numeric overload, but the limits arrive as strings and decide
     * whether values are compared as numbers or as text.
     */
    public List<Profil> getSelectedTapesForLines(AsproTable tapes, String processName, String limitMax, String limitMin, String reg) {
        
        List<Profil> profiles;
        List<Register> registers;
        List<GValue> selectedValues;
        List<GValue> r2Values;
        Register r2, r;
        Profil profile;
        double limin;
        double limax;
        
        List<Profil> selectedTapes = new ArrayList<Profil>();
        try {
            // recupere les profils
            profiles = getProfiles(tapes);

            // recupere les registres
            registers = getRegisters(tapes);

            // recuperer le registre de processing
            r2 = getRegisterByName(registers, "R2");

            // recuperer le registre de la selection
            r = getRegisterByName(registers, reg);

            // recupere les traitements sur les profils
            r2Values = getRegisterValues(r2);
            
            // recupere les valeurs de regsel
            selectedValues = getRegisterValues(r);

            // Numeric mode needs both limits to parse as doubles and to pass checkDoubleIsNumeric.
            // Forms that Double.parseDouble accepts but the check rejects, such as 1e3, switch to
            // text comparison. If limitMin fails to parse, limitMax is never read, but numeric is
            // false anyway.
            limin = -1;
            limax = -1;
            boolean numeric = true;
            try {
                limin =Double.parseDouble(limitMin);
                int type1 = checkDoubleIsNumeric(limitMin);
                if (type1 == 2) {
                    numeric = false;
                }
                limax =Double.parseDouble(limitMax);
                int type2 = checkDoubleIsNumeric(limitMax);
                if (type2 == 2) {
                    numeric = false;
                }
            }catch (Exception e) {
                numeric = false;
            }
            if (r2Values != null) {
                // on selectionne les bandes avec le processing
                List<GValue> processingSelected = (List<GValue>)(DataUtilities.getDataList(r2Values, "value", processName));

                // pour tous les processing
                for (GValue processingSelected1 : processingSelected) {
                    GValue processValue = processingSelected1;
                    GValue value = getValueByIdProfile(selectedValues, processValue.getIdent_profile());
                    // A tape with no value in reg throws at value.getValue(), and the catch around
                    // this block skips only that tape.
                    try {
                        if (numeric) {
                            try {
                                double val =Double.parseDouble(value.getValue());
                                if (val >= limin && val <= limax) {
                                    profile = getProfileById(profiles, processValue.getIdent_profile());
                                    selectedTapes.add(profile);
                                }
                            }catch(Exception ex){
                                // compare la partie numerique en tete de la valeur
                                String val = value.getValue();
                                // The fallback keeps the leading digits: 120A is compared as 120.
                                // A value that starts with a non-digit, such as A12 or -5x, is
                                // skipped.
                                int leng = val.length();
                                int i;
                                for (i =0; i < leng; i++) {
                                    Character car = val.charAt(i);
                                    if (!Character.isDigit(car)) {
                                        break;
                                    }
                                }
                                if (i != 0) {
                                    String val2 = val.substring(0, i);
                                    try {
                                        double val2Num = Double.parseDouble(val2);
                                        if (val2Num >= limin && val2Num <= limax) {
                                            profile = getProfileById(profiles, processValue.getIdent_profile());
                                            selectedTapes.add(profile);
                                        }
                                    }catch (Exception exc) {}
                                }
                            }
                        }
                        else {
                            int val1;
                            int val2;
                            String val = value.getValue();
                            // Text mode uses String.compareTo, which orders by character codes.
                            // With limits L05 and L20, L10 is kept but L9 is not, because '9'
                            // sorts after '2'.
                            val1 = val.compareTo(limitMin);
                            val2 = val.compareTo(limitMax);
                            if (val1 >= 0 && val2 <= 0) {
                                profile = getProfileById(profiles, processValue.getIdent_profile());
                                selectedTapes.add(profile);
                            }
                        }
                    } catch(Exception e) {}
                }
            }
        } catch(Exception e){
            LOGGER.error("getSelectedTapesForLines;", e);
            // Returns null after an outer failure, so callers must handle null here, unlike with
            // the other two selection methods.
            return null;
        }
        // retourne les bandes retenues
        return selectedTapes;
    }
    
    /**
     * Returns 1 when text is only digits with at most one dot and an optional leading + or -, and
     * 2 at the first other character. Examples: -3.5 and .5 give 1; 1.2.3 and 1e3 give 2. null,
     * the empty string and a lone sign also give 1, so callers still need parseDouble to reject
     * those.
     */
    public int checkDoubleIsNumeric(String text) {
        
        int type = 1;
        
        if (text != null) {
            int i = 0;
            int cptpoint = 0;
            int cptmoins = 0;
            int cptplus = 0;
            boolean cont = true;
            char[] chstr = text.toCharArray();
            
            while ((i < text.length()) && cont) {
                
                if (Character.isDigit(chstr[i])) {
                    i++;
                    continue;
                }
                else if ((chstr[i] == '.') && cptpoint ==0) {
                    i++;
                    cptpoint++;
                    continue;
                }
                else if ((i == 0) && (chstr[i] == '-') && cptmoins ==0) {
                    i++;
                    cptmoins++;
                    continue;
                }
                else if ((i == 0) && (chstr[i] == '+') && cptplus ==0) {
                    i++;
                    cptplus++;
                    continue;
                }
                cont = false;
                type = 2;
            }
        }
        return type;
    }
}
