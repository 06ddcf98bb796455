/*
 * Fills and shows a tapes allocation dialog from the model and nodes passed in, the ASPRO data
 * model reached through the context, and the tapes and others configuration sections. initView
 * registers a uniquely named mask, then initViewFromGUI sets three header labels, fills five
 * combos, picks a VSN radio button and shows the dialog. updateView reacts to model messages. An
 * others config update reselects the VSN button, and register changes refill the register combos.
 * Node changes reload the tapes and model nodes and refresh the labels. indexDefault_ carries the
 * default tape type from getTypesOfTapes to the tape type combo.
 */
package ru.telbeza.planner.component.production.view;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.AsproData;
import ru.telbeza.planner.component.aspro.model.GenericTableModel;
import ru.telbeza.planner.component.production.gui.tapes.TapesAllocationGUI;
import ru.telbeza.planner.component.production.model.TapesModel;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.generic.GDView;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.utils.Translator;

public class TapesAllocationView extends GDView {
    private Mask _parentMask;

    /**
     * Shared by every instance; gives each dialog a distinct mask name such as
     * TAPES_ALLOCATION_MASK1, then TAPES_ALLOCATION_MASK2.
     */
    private static int _count = 1;
    private Node _modelFile = null;
    private Node _tapesNode = null;
    /**
     * Position of the default tape type in the list built by getTypesOfTapes; it only has meaning
     * after that method has run, and selects the tape type combo entry.
     */
    private int indexDefault_ = 0;

    /**
     * The ASPRO table whose registers R2 and R6 supply the processing and comment choices.
     */
    private AsproTable _tapes;

    public TapesAllocationView(GDContext ctx, TapesModel model,AsproTable tapes,
    				Node modelFile, Node tapesNode, Mask parentMask) {
        super(model, null);
        setContext(ctx);
        _modelFile = modelFile;
        _tapesNode = tapesNode;
        _parentMask = parentMask;
        _tapes = tapes;
    }

    @Override
    public void initView() {
        initMask("TAPES_ALLOCATION_MASK", TapesAllocationGUI.class);
        initViewFromGUI();
    }

    /**
     * Registers and fetches the mask under the same counted name before the shared counter moves
     * on.
     */
    private void initMask(String maskName, Class maskClass) {
        MaskManager.instance().register(maskName+_count, maskClass);
        setMask(MaskManager.instance().get(maskName+_count));
        _count++;
    }

    @Override
    public void hideView() {
        super.hideView();
        MaskManager.instance().removeMask(getMask().getName());
    }

    /**
     * Collects the distinct values stored for register R2 of the tapes table in first-seen order,
     * e.g. values A, B, A give [A, B]; a null value list gives an empty result.
     */
    private List<String> getProcessing() {
        List<String> processing = new ArrayList<String>();

        // The ASPRO data model is looked up by name through the context's DataModelManager on each
        // call.
        AsproData asproData = (AsproData)getContext().getInput(DataModelManager.class).getDataModel("ASPRO");

        List<Register> registers = asproData.getRegisters(_tapes);


        Register r2 = ((GenericTableModel)getModel()).getRegisterByName(registers, "R2");

        List<GValue> values = asproData.getRegisterValues(r2);
        if (values != null) {
            for (GValue value: values) {
                if (!processing.contains(value.getValue())) {
                    processing.add(value.getValue());
                }
            }
        }

        return processing;
    }

    /**
     * Same as getProcessing but for register R6; the result feeds the comment combo between a
     * selection prompt and the user definition entry.
     */
    public List<String> getComments() {
        List<String> comments = new ArrayList<String>();

        AsproData asproData = (AsproData)getContext().getInput(DataModelManager.class).getDataModel("ASPRO");

        List<Register> registers = asproData.getRegisters(_tapes);


        Register r6 = ((GenericTableModel)getModel()).getRegisterByName(registers, "R6");

        List<GValue> values = asproData.getRegisterValues(r6);
        if (values != null) {
            for (GValue value: values) {
                if (!comments.contains(value.getValue())) {
                    comments.add(value.getValue());
                }
            }
        }

        return comments;
    }

    /**
     * The order of steps matters: getTypesOfTapes must set indexDefault_ before the tape type
     * combo is filled and selected at that index.
     */
    private void initViewFromGUI() {

        JLabel label = (JLabel) getMask().getComponent("TAPES_LABEL");

        JTextField fieldProcess = (JTextField) getMask().getComponent("PROCESSING_TEXT");

        label.setText(Translator.translate("TAPES") + " : "+_tapesNode.getName()+";");

        label = (JLabel) getMask().getComponent("ASPRO_LABEL");
        label.setText(Translator.translate("ASPRO") + " : "
              +((GenericTableModel)getModel()).getTableName()+";");

        label = (JLabel) getMask().getComponent("MODEL_LABEL");
        label.setText(Translator.translate("MODEL") + " : "+_modelFile.getName()+";");

        ArrayList<String> desk = createDescForRegs();

        // The tapes combo gets the select prompt, one Name : Description entry per ASPRO register,
        // and a user definition entry last.
        Vector<String> dataCombo = createDataReg(desk);

        fillCombo("TAPES_COMBO", dataCombo);

        /*Information for Tapes Type Combo*/
        dataCombo.clear();
        Vector<String> typeTapes = getTypesOfTapes();
        fillCombo("TAPES_TYPE_COMBO", typeTapes, indexDefault_);

        /*Information for Processing Combo*/
        dataCombo.clear();
        List<String> processing = getProcessing();
        // Processing choices start with the model file's name, which is also the field's initial
        // text, followed by the distinct R2 values and a user definition entry.
        dataCombo.add(_modelFile.getName());
        dataCombo.addAll(processing);
        dataCombo.add(Translator.translate("USER_DEFINITION"));
        fieldProcess.setText(_modelFile.getName());
        fillCombo("PROCESSING_COMBO",dataCombo);

        /*Information for Comment Combo*/
        dataCombo.clear();
        dataCombo.add(Translator.translate("SELECT_COMMENTS_FROM_TAPES"));
        dataCombo.addAll(getComments());
        dataCombo.add(Translator.translate("USER_DEFINITION"));
        fillCombo("COMMENT_COMBO", dataCombo);

        /*Information for VSN Combo Boxes*/
        dataCombo.clear();
        // Unlike the tapes combo, the VSN combo has no user definition entry; updateView keeps
        // that shape by dropping the last element before refilling it.
        dataCombo.add(Translator.translate("SELECT_REGISTERS_FROM_ASPRO"));
        dataCombo.addAll(desk);
        fillCombo("VSN_COMBO", dataCombo);
        // updateVSN picks the radio button from the others configuration section.
        updateVSN();


        JDialog dial = (JDialog) getMask().getRootComponent();
        dial.setTitle(Translator.translate("TAPES_ALLOCATION_CREATION_LIBRI_BD"));
        dial.pack();
        // pack runs first so the dialog's size is known when it is placed relative to the parent
        // mask's window.
        dial.setLocationRelativeTo((Component) _parentMask.getRootComponent());
        getMask().show();
    }

    /**
     * Selects the library radio button when getVSNDefault returns true and the ASPRO button
     * otherwise.
     */
    public void updateVSN() {
        JRadioButton VSNLibrary = (JRadioButton) getMask().getComponent("LIBRI_BD_BUTTON");
        JRadioButton VSNAspro = (JRadioButton) getMask().getComponent("VSN_ASPRO_BUTTON");

        boolean libri = getVSNDefault();



        if (libri) {
            VSNLibrary.setSelected(true);
        } else {
            VSNAspro.setSelected(true);
        }
    }

    /**
     * One Name : Description string per register of the tapes model, in the model's order; e.g.
     * register R2 with description Processing gives R2 : Processing.
     */
    protected ArrayList<String> createDescForRegs() {
        List<Register> registers = ((TapesModel)getModel()).getAsproRegisters();
        ArrayList<String> desc = new ArrayList<String>();

        for (Register register : registers) {
            desc.add(register.getName()+" : "+register.getDescription());
        }
        return desc;
    }

    @SuppressWarnings("unchecked")
    protected Vector<String> createDataReg(ArrayList<String> desc) {
        Vector<String> dataCombo = new Vector<String>();
        dataCombo.add(Translator.translate("SELECT_REGISTERS_FROM_ASPRO"));
        dataCombo.addAll(desc);
        dataCombo.add(Translator.translate("USER_DEFINITION"));

        return dataCombo;
    }

    @SuppressWarnings("unchecked")
    protected void fillCombo(String comboName, Vector data) {
        JComboBox combo = (JComboBox) getMask().getComponent(comboName);
        combo.removeAllItems();
        for (int i = 0; data != null && i < data.size(); i++) {
            combo.addItem(data.get(i));
        }
    }

    @SuppressWarnings("unchecked")
    protected void fillCombo(String comboName, Vector data, int selectedIndex) {
        JComboBox combo = (JComboBox) getMask().getComponent(comboName);
        combo.removeAllItems();
        for (int i = 0; data != null && i < data.size(); i++) {
            combo.addItem(data.get(i));
        }

        combo.setSelectedIndex(selectedIndex);
    }

    @SuppressWarnings("unchecked")
    protected Vector<String> getTypesOfTapes() {

        String _defautTapes;

        List<String> configTapes = ((GDContext)getContext()).getConfig().getKeys("tapes");

        if (configTapes.contains("defaultTapes")) {
            _defautTapes = ((String)((GDContext)getContext()).getConfig().get("tapes", "defaultTapes"));
        } else {
            _defautTapes = "S";
        }


        Vector<String> typeTapes = new Vector<String>();
        for (int i = 0; configTapes != null && i < configTapes.size(); i++) {
            String mnemonic = configTapes.get(i);
            if (!"defaultTapes".equals(mnemonic)) {
                String device = ((String)((GDContext)getContext()).getConfig().get("tapes", mnemonic));
                typeTapes.add(mnemonic+" : "+device);
                // When the default mnemonic is not among the keys, indexDefault_ keeps its earlier
                // value.
                if (mnemonic.equals(_defautTapes)) {
                    indexDefault_ = typeTapes.size() - 1;
                }
            }
        }


        // A non-empty list from configuration is returned as is; only an empty one leads to the
        // built-in list below.
        if (typeTapes == null || typeTapes.isEmpty()) {
            typeTapes = new Vector<String>();
        } else {
            return typeTapes;
        }

        typeTapes.add("B : 9-track mag-tape");
        typeTapes.add("T : 9-track mag-tape");
        typeTapes.add("C : 3480 & cart 200Mb");
        typeTapes.add("E : Exabyte 8200 2Gb");
        typeTapes.add("M : Exabyte 8500 5Gb");
        typeTapes.add("D : EMASS-D2<reserved>");
        typeTapes.add("L : 3480 & Lcart 250Mb");
        typeTapes.add("K : 3490 & cart 400Mb");
        typeTapes.add("J : 3490 & Lcart 500Mb");
        typeTapes.add("H : 3490 & Ecart 800Mb");
        typeTapes.add("N : DLT4000 nativ 20Gb");
        typeTapes.add("Q : DLT7000 nativ 35Gb");
        typeTapes.add("R : DLT8000 nativ 40Gb");
        typeTapes.add("P : 3590 NTP/Magstar 10Gb");
        typeTapes.add("S : stage only 05Gb");
        typeTapes.add("Z : 0.8 Gb 3590 segmt");
        typeTapes.add("Y : 1.6 Gb 3590 segmt");
        typeTapes.add("X : 0.8 Gb 3590E segmt");
        typeTapes.add("W : 1.6 Gb 3590E segmt");
        typeTapes.add("U : LTO SeagateVIPER200");
        typeTapes.add("G : 3592 300 GB");
        typeTapes.add("I : 3592 500 GB");

        // Index of the S entry in the built-in list, counting B as 0, which matches the S fallback
        // default.
        indexDefault_ = 14;
        return typeTapes;
    }

    /**
     * True only when the others section has the key Return allocated VSN's in Library with the
     * exact value yes; a null key list or any other value gives false.
     */
    public boolean getVSNDefault() {
        boolean defaultVSNLibri = false;

        List<String> others = ((GDContext)getContext()).getConfig().getKeys("others");

        if (others != null) {
            for (int i = 0; i < others.size(); i++) {
                String name = others.get(i);

                if (name.equals("Return allocated VSN's in Library")) {
                    String val = ((String)((GDContext)getContext()).getConfig().get("others",name));

                    if (val != null && val.equals("yes")) {
                        defaultVSNLibri = true;
                        break;
                    }
                }
            }
        }

        return defaultVSNLibri;
    }

    @Override
    protected void updateView() {
        // The message type decides what is refreshed; types not tested below are ignored.
        Message message = getModelMessage();

        String type = message.getType();

        if (type.equals("UPDATECONFIG")) {
            String typeUpdate = (String)message.getUserData();
            // Only a change to the others section matters here, since that is the section
            // updateVSN reads.
            if (typeUpdate.equals("others")){
                updateVSN();
            }
        } else if (type.equals("INSERT_DATA") ||
                        type.equals("UPDATE_DATA") ||
                        type.equals("DELETE_DATA")) {
            try {
                // The first element of the payload decides the case: a Register refreshes the
                // register combos and a Node refreshes the labels.
                List data = (List)message.getUserData();
                Object o = data.get(0);
                if (o instanceof Register) {
                    ArrayList<String> desk = createDescForRegs();

                    Vector<String> dataCombo = createDataReg(desk);

                    fillCombo("TAPES_COMBO", dataCombo);

                    // Drops the trailing user definition entry, so the VSN combo again holds only
                    // the prompt and the register descriptions, as in initViewFromGUI.
                    dataCombo.remove(dataCombo.size() - 1);
                    fillCombo("VSN_COMBO", dataCombo);
                } else if (o instanceof Node) {
                    // The nodes are fetched again by their ids so that changed tapes or model
                    // nodes show their current names.
                    _tapesNode = ((TapesModel)getModel()).getTapesById(_tapesNode.getId());
                    _modelFile = ((TapesModel)getModel()).getModelById(_modelFile.getId());

                    JLabel label = (JLabel) getMask().getComponent("TAPES_LABEL");
                    label.setText(Translator.translate("TAPES") + " : "+_tapesNode.getName()+";");

                    label = (JLabel) getMask().getComponent("ASPRO_LABEL");
                    label.setText(Translator.translate("ASPRO") + " : "
                            +((GenericTableModel)getModel()).getTableName());

                    label = (JLabel) getMask().getComponent("MODEL_LABEL");
                    label.setText(Translator.translate("MODEL") + " : "+_modelFile.getName()+";");
                }
            } catch (Exception ex) {
                // Any failure while reading the payload or refreshing is printed to standard
                // output and not rethrown.
                System.out.println("tapesAllocationView"+ex);
            }
        }
    }
}
