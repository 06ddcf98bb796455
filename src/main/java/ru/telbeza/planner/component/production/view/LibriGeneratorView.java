/*
 * Drives the dialog that generates tape libraries from an ASPRO table. It fills labels, a register
 * list and five combo boxes from a TapesModel, the ASPRO data and the tapes configuration. It then
 * sets up the A to D word range fields for the chosen processing. initView registers a uniquely
 * named mask and calls initViewFromGUI, which shows the dialog. updateView reacts to insert,
 * update and delete messages from the model, and hideView removes the mask from MaskManager again.
 */
package ru.telbeza.planner.component.production.view;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.AsproData;
import ru.telbeza.planner.component.production.gui.tapes.LibriTRGUI;
import ru.telbeza.planner.component.production.model.TapesModel;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.generic.GDView;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.utils.Translator;

public class LibriGeneratorView extends GDView
{
  private Mask _parentMask;
  /**
   * Shared by every LibriGeneratorView, so mask names run LIBRI_GENERATOR_MASK1,
   * LIBRI_GENERATOR_MASK2 and so on. It is a separate counter from the one in JobManagerView.
   */
  private static int  _count = 1;
  private Node _modelFile = null;
  private Node _tapesNode = null;
  private AsproTable _tapes;
  /**
   * Position of the default tape type in TAPES_TYPE_COMBO. getTypesOfTapes writes it, and the
   * combo reads it right after that call.
   */
  private int indexDefault_=0;

	public LibriGeneratorView(GDContext ctx, TapesModel model, AsproTable tapes, Node modelFile, Node tapesNode,
			Mask parentMask){
		super(model, null);
		setContext(ctx);
		_modelFile = modelFile;
		_tapesNode = tapesNode;
		_parentMask = parentMask;
		_tapes = tapes;

	}

	@Override
	protected void initView(){
		initMask("LIBRI_GENERATOR_MASK", LibriTRGUI.class);
		this.initViewFromGUI();
	}

	private void initMask(String maskName, Class maskClass){
		MaskManager.instance().register(maskName + _count, maskClass);
		setMask(MaskManager.instance().get(maskName + _count));
		_count++;
	}

	@Override
	public void hideView()
	{
	  super.hideView();
	  MaskManager.instance().removeMask(getMask().getName());
	}

	/**
	 * Collects the distinct values of register R2 of the tapes table in first-seen order, for the
	 * processing combo. Example: values X, Y, X give [X, Y]. If no values come back, the list is
	 * empty.
	 */
	private List<String> getProcessing()
	{
	  List<String> processing = new ArrayList();
	  AsproData asproData = (AsproData)getContext().getInput(DataModelManager.class).getDataModel("ASPRO");

	  List<Register> registers = asproData.getRegisters(_tapes);
	  Register r2 = ((TapesModel)getModel()).getRegisterByName(registers, "R2");
	  List<GValue> values = asproData.getRegisterValues(r2);
	  if(values != null)
	  {
	    for(GValue value : values)
        {
	      if(!processing.contains(value.getValue()))processing.add(value.getValue());
        }
	  }   
	  return processing;
	}
	
	/**
	 * Returns the word labels for processName: the R7 group first, then R10, R13 and R16. Each
	 * group comes from getRegisterProcessWord with A, B, C or D as its fallback. If any of the
	 * five registers is missing, or R2 has no values, the list is empty and updateProcessing
	 * leaves the labels as they were.
	 */
	private List<String> getProcessWords(String processName)
	{
	  AsproData asproData = (AsproData)getContext().getInput(DataModelManager.class).getDataModel("ASPRO");
	  List<Register> registers = asproData.getRegisters(_tapes);
	  
	  Register r2 = ((TapesModel)getModel()).getRegisterByName(registers, "R2");
	  Register r7 = ((TapesModel)getModel()).getRegisterByName(registers, "R7");
	  Register r10 = ((TapesModel)getModel()).getRegisterByName(registers, "R10");
	  Register r13 = ((TapesModel)getModel()).getRegisterByName(registers, "R13");
	  Register r16 = ((TapesModel)getModel()).getRegisterByName(registers, "R16");
	  
	  ArrayList<String> words = new ArrayList<String>();
	  if(r2 == null || r7 == null || r10 == null || r13 == null || r16 == null)return words;
	  List<GValue> r2Values = asproData.getRegisterValues(r2);
	  if(r2Values != null)
	  {
		  // processValues are the R2 entries that DataUtilities selects for processName. Their
		  // profile idents pick the matching entries in the other registers.
		  List<String> processValues = DataUtilities.getDataList(r2Values, "value",processName);
		  words.addAll(getRegisterProcessWord(r7,processValues,"A"));
		  words.addAll(getRegisterProcessWord(r10,processValues,"B"));
		  words.addAll(getRegisterProcessWord(r13,processValues,"C"));
		  words.addAll(getRegisterProcessWord(r16,processValues,"D"));
	  }   
	  return words;
	}
	
	/**
	 * For each process entry, finds the first value of register r with the same profile ident. It
	 * keeps that value if it is non-empty and not already kept, so results are distinct and in
	 * process order. If nothing qualifies, or r has no values, the result is just defaultValue, so
	 * it is never empty. Example: matches P, empty, P give [P]; no matches on R7 give [A].
	 */
	private List<String> getRegisterProcessWord(Register r, List processValues, String defaultValue)
	{
	  List<String> words = new ArrayList<String>();
	  AsproData asproData = (AsproData)getContext().getInput(DataModelManager.class).getDataModel("ASPRO");

	  List<GValue> selectedValues = asproData.getRegisterValues(r);
	  Iterator iter = processValues.iterator();
	  
      if(selectedValues != null)
      {
  	  while(iter.hasNext())
        {
	      GValue processValue = (GValue)iter.next();
          GValue value=null;
          Iterator<GValue> iter2 = selectedValues.iterator();
	      while(iter2.hasNext())
	      {
	        GValue v = iter2.next();
	        if(v.getIdent_profile() == processValue.getIdent_profile())
	        {
	          value = v;
	          break;
	        }
	      }
	      
	      if(value != null && value.getValue() != null && value.getValue().length() > 0 
	                    && !words.contains(value.getValue())) words.add(value.getValue());
        }
      }
      
      if(words.isEmpty()) words.add(defaultValue);

	  return words;
	}
	
	public void initViewFromGUI()
	{
		JLabel label = (JLabel)getMask().getComponent("TAPES_LABEL");
		label.setText(Translator.translate("TAPES") + " : " + _tapesNode.getName() + ";");

		label = (JLabel)getMask().getComponent("ASPRO_LABEL");
		label.setText(Translator.translate("ASPRO") + " : " + ((TapesModel)getModel()).getTableName());

		label = (JLabel)getMask().getComponent("MODEL_LABEL");
		label.setText(Translator.translate("MODEL") + " : " + _modelFile.getName() + ";");
		
		ArrayList<String> desc = createDescForRegs();
		fillList("REG_LIST", desc);

		// The processing combo must be filled before updateProcessing below, because that method
		// reads the combo's selected item.
		Vector<String> dataCombo = new Vector<String>();
		List<String> processing = getProcessing();
	    dataCombo.addAll(processing);
		fillCombo("PROCESSING_TAPES_COMBO",dataCombo);

        String[] data = getLibriType();
        fillCombo("TAPES_LIBRARY_COMBO", data);
        
        data = getTapesDefinition();
        fillCombo("TAPES_DEF_COMBO", data);
        
        data = getTapesSort();
        fillCombo("TAPES_SORT_COMBO", data);
        
		// getTypesOfTapes sets indexDefault_ as a side effect, so it has to run before the next
		// line reads the field.
		Vector<String> typeTapes = getTypesOfTapes();
		fillCombo("TAPES_TYPE_COMBO", typeTapes,indexDefault_);
	    
		// Sets up the word fields for the processing preselected in the combo; no message is
		// needed for this.
		updateProcessing(null);
		
		JDialog dial = (JDialog)getMask().getRootComponent();
        dial.setTitle(Translator.translate("INPUT_LIBRI_GENERATION_INPTR_INMRG"));
		dial.pack();
		dial.setLocationRelativeTo((Component)_parentMask.getRootComponent());
	    getMask().show();
	}
	
	protected void fillCombo(String comboName,String[] data){
		JComboBox combo = (JComboBox)getMask().getComponent(comboName);
		combo.removeAllItems();
		for(int i=0;data != null && i < data.length; i++ ){
			combo.addItem(data[i]);
		}
	}

	/**
	 * Fills the combo, then selects selectedIndex. JComboBox throws IllegalArgumentException if
	 * the index is outside -1 to item count minus one.
	 */
	protected void fillCombo(String comboName,Vector<String> data, int selectedIndex){
		JComboBox combo = (JComboBox)getMask().getComponent(comboName);
		combo.removeAllItems();
		for(int i=0;data != null && i < data.size(); i++ ){
			combo.addItem(data.get(i));
		}
		combo.setSelectedIndex(selectedIndex);
	}
	
	/**
	 * Builds "mnemonic : device" entries from the tapes configuration section, skipping the
	 * defaultTapes key. It records where the default mnemonic lands: the configured one, or S if
	 * none is configured. Example: keys B, defaultTapes and S, with defaultTapes = S, give entries
	 * for B and S and indexDefault_ = 1. If the default mnemonic is not among the keys,
	 * indexDefault_ keeps its earlier value.
	 */
	protected Vector<String> getTypesOfTapes(){
		List<String> configTapes = ((GDContext)getContext()).getConfig().getKeys("tapes");
		String _defautTapes;
		if (configTapes.contains("defaultTapes"))
			_defautTapes = (String)((GDContext)getContext()).getConfig().get("tapes","defaultTapes");
		else
			_defautTapes = "S";
		Vector<String> typeTapes = new Vector<String>();
		for(int i=0;configTapes != null && i < configTapes.size(); i++ ){
			String mnemonic = configTapes.get(i);
			if (!"defaultTapes".equals(mnemonic))
			{
				String device = (String)((GDContext)getContext()).getConfig().get("tapes",mnemonic);
				typeTapes.add(mnemonic+" : "+device);
				if (mnemonic.equals(_defautTapes))
					indexDefault_ = typeTapes.size() - 1;
			}
		}
		// When no types come from the configuration, a built-in list is used. Index 14 in that
		// list is the S entry, which matches the S default used when nothing is configured.
		if (typeTapes==null || typeTapes.isEmpty()){
			typeTapes=new Vector<String>();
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
			indexDefault_ = 14;
		}
		return typeTapes;
	}

	protected void fillCombo(String comboName,Vector data){
		JComboBox combo = (JComboBox)getMask().getComponent(comboName);
		combo.removeAllItems();
		for(int i=0;data != null && i < data.size(); i++ ){
			combo.addItem(data.get(i));
		}
	}

	/**
	 * Replaces the list's model with a new DefaultListModel instead of editing the old one; null
	 * data gives an empty list.
	 */
	protected void fillList(String listName,List data){
		JList list = (JList)getMask().getComponent(listName);
		DefaultListModel model=new DefaultListModel();
		for(int i=0;data != null && i < data.size(); i++ ){
			model.addElement(data.get(i));
		}
		list.setModel(model);
	}

	/**
	 * Produces one "name : description" line per register of the model's ASPRO table, in the order
	 * getAsproRegisters returns them.
	 */
	protected ArrayList<String> createDescForRegs()
	{
	  List<Register> registers = ((TapesModel)getModel()).getAsproRegisters();
	  ArrayList<String> desc = new ArrayList<String>();
	  Iterator iter = registers.iterator();
	  while(iter.hasNext()){
		  Register register = (Register)iter.next();
	      desc.add(register.getName()+" : "+register.getDescription());
	  }
	  return desc;
	}

	private String[] getTapesDefinition()
	{
	  return new String[]{Translator.translate("ONE_DEFINITION_PER_RANGE"),Translator.translate("ONE_DEFINITION_PER_TAPE")};
	}
	
	private String[] getTapesSort()
	{
	  return new String[]{Translator.translate("LINE_NUMBER"),Translator.translate("WORD_A"),Translator.translate("WORD_B"),
	      Translator.translate("WORD_C"),Translator.translate("WORD_D")};
	}
	
	private String[] getLibriType()
	{
	  return new String[]{Translator.translate("ONE_INPUT_LIBRARY"),Translator.translate("SEVERAL_LIBRARIES")};
	}
	
	/**
	 * The message argument is not read; the fields depend only on the selected processing.
	 */
	public void updateProcessing(Message message)
	{
	  JTextField minWordA=(JTextField)getMask().getComponent("MIN_WORD_A_TEXT");
	  JTextField maxWordA=(JTextField)getMask().getComponent("MAX_WORD_A_TEXT");
	  JTextField minWordB=(JTextField)getMask().getComponent("MIN_WORD_B_TEXT");
	  JTextField maxWordB=(JTextField)getMask().getComponent("MAX_WORD_B_TEXT");
	  JTextField minWordC=(JTextField)getMask().getComponent("MIN_WORD_C_TEXT");
	  JTextField maxWordC=(JTextField)getMask().getComponent("MAX_WORD_C_TEXT");
	  JTextField minWordD=(JTextField)getMask().getComponent("MIN_WORD_D_TEXT");
	  JTextField maxWordD=(JTextField)getMask().getComponent("MAX_WORD_D_TEXT");
	  
	  JLabel wordA=(JLabel)getMask().getComponent("WORD_A_LABEL");
	  JLabel wordB=(JLabel)getMask().getComponent("WORD_B_LABEL");
	  JLabel wordC=(JLabel)getMask().getComponent("WORD_C_LABEL");
	  JLabel wordD=(JLabel)getMask().getComponent("WORD_D_LABEL");

	  JComboBox boxTapesProcessing = (JComboBox)getMask().getComponent("PROCESSING_TAPES_COMBO");
	  
	  // по умолчанию все доступны для редактирования
	  minWordA.setEditable(true);
	  maxWordA.setEditable(true);
	  minWordB.setEditable(true);
	  maxWordB.setEditable(true);
	  minWordC.setEditable(true);
	  maxWordC.setEditable(true);
	  minWordD.setEditable(true);
	  maxWordD.setEditable(true);
	  
	  // Clearing the texts means values typed for a previous processing do not carry over.
	  minWordA.setText("");
	  maxWordA.setText("");
	  minWordB.setText("");
	  maxWordB.setText("");
	  minWordC.setText("");
	  maxWordC.setText("");
	  minWordD.setText("");
	  maxWordD.setText("");
	 
	  String item = (String) boxTapesProcessing.getSelectedItem();
	   
	  List<String> words=null;
	  words=getProcessWords(item);

	  // A non-empty result has at least four entries, one per fallback group, so indexes 0 to 3
	  // exist. An entry equal to its slot's letter locks that slot's range fields. Any other entry
	  // becomes the label, for example "Word P", and the fields stay editable.
	  if(words.size() != 0)
	  {
		  if (words.get(0).equals("A")) {// если слово A - то блокируем диапазон
      	  minWordA.setEditable(false);
      	  maxWordA.setEditable(false);
      	  wordA.setText("Word A");
        } else wordA.setText("Word "+words.get(0));
        
        if (words.get(1).equals("B")){// если слово B - то блокируем диапазон
      	  minWordB.setEditable(false);
      	  maxWordB.setEditable(false);
      	  wordB.setText("Word B");
        } else wordB.setText("Word "+words.get(1));
        
        if (words.get(2).equals("C")){ // если слово C - то блокируем диапазон
      	  minWordC.setEditable(false);
      	  maxWordC.setEditable(false);
      	  wordC.setText("Word C");
        } else wordC.setText("Word "+words.get(2));
        
        if (words.get(3).equals("D")){// если слово D - то блокируем диапазон
      	  minWordD.setEditable(false);
      	  maxWordD.setEditable(false);  
      	  wordD.setText("Word D");
        } else wordD.setText("Word "+words.get(3));
      }
	}
	
	/**
	 * Handles only INSERT_DATA, UPDATE_DATA and DELETE_DATA messages. It picks what to refresh
	 * from the class of the first element in the data list of the user data, which must be
	 * non-empty. Other message types and element classes change nothing.
	 */
	protected void updateView(){
 		Message message=getModelMessage();
		String type=message.getType();
		if( (type.equals("INSERT_DATA") || type.equals("UPDATE_DATA") || type.equals("DELETE_DATA")) ){
			Map map=(Map)message.getUserData();
			List data=(List)map.get("data");
			Object o=data.get(0);
			if(o instanceof Register){
				ArrayList<String> desc = createDescForRegs();
		        fillList("REG_LIST", desc);
			}
			else if(o instanceof Node){
		    	  // перечитаем узлы, с которыми работаем
				_tapesNode = ((TapesModel)getModel()).getTapesById(_tapesNode.getId());
				// After re-reading both nodes by id, the three labels are rebuilt the same way
				// initViewFromGUI builds them.
				_modelFile = ((TapesModel)getModel()).getModelById(_modelFile.getId());
				
				JLabel label = (JLabel)getMask().getComponent("TAPES_LABEL");
				label.setText(Translator.translate("TAPES") + " : " + _tapesNode.getName() + ";");

				label = (JLabel)getMask().getComponent("ASPRO_LABEL");
				label.setText(Translator.translate("ASPRO") + " : " + ((TapesModel)getModel()).getTableName());

				label = (JLabel)getMask().getComponent("MODEL_LABEL");
				label.setText(Translator.translate("MODEL") + " : " + _modelFile.getName() + ";");
			}
		}
	 }

}
