package ru.telbeza.core.foundation.component.datatable;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JTable;

import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.config.ConfigModel;
import ru.telbeza.utils.Translator;

/**
 * Хранит в пользовательской конфигурации настройки шрифта и цвета таблицы. {@see ConfigModel}
 */
public class FontColorPreferences extends ConfigModel {

	/**
	 * Keys are translated at class load, so stored properties are keyed by the current locale's
	 * text.
	 */
	private static String TABLE_FONT = Translator.translate("TABLE_FONT");
	private static String FOREGROUND_COLOR = Translator.translate("TABLE_FONT_COLOR");
	private static String BACKGROUND_COLOR = Translator.translate("TABLE_BACKGROUND_COLOR");
	private static String SORT_COLOR = Translator.translate("TABLE_SORT_COLOR");
	private static String GRID_COLOR = Translator.translate("TABLE_GRID_COLOR");
	
	private String modelID = "default";
	
	/**
	 * Создает шрифт и цвет таблицы по умолчанию
	 */
	public static FontColorPreferences createDefaultFontColorPreferences(){
		// A throwaway table is created only to read the look-and-feel default font.
		JTable table = new JTable();
		return new FontColorPreferences(
				table.getFont(), 
				Color.BLACK, 
				Color.WHITE, 
				new Color(128,255,128), 
				new Color(222,222,222)
		);
	}
	
	/**
	 * Leaves all properties unset, so every getter returns whatever getProperty gives for a
	 * missing key.
	 */
	public FontColorPreferences(){}
	
	public FontColorPreferences( Font f, Color fontColor, Color backColor, Color sortColor, Color gridColor ){
		setTableFont(f);
		setTableFontColor(fontColor);
		setTableBackgroundColor(backColor);
		setTableSortColor(sortColor);
		setTableGridColor(gridColor);
	}

    /**
     * Создает конфиг по основанию
     *
     * @param gbean основание для конфига
     */
	public FontColorPreferences(GBeanI gbean){
		super();
		init(gbean);
	}
		
	public String getModelID() { return modelID; }
	
	/**
	 * Empty on purpose: nothing is filled in for missing properties.
	 */
	protected void setEmptyProperties(){}
		
	/**
	 * Key order here is the order in which the properties are listed.
	 */
	public Iterator getKeys(){
		return Arrays.asList( new String[]{ TABLE_FONT, FOREGROUND_COLOR, BACKGROUND_COLOR, SORT_COLOR, GRID_COLOR } ).iterator();
	}

    /**
     * Возвращает тип свойства для конкретного поля
     *
     * @param propertyName поле, тип которого хотим найти
     * @return тип свойства поля
     */
	public PropertyType getPropertyType(String propertyName){
		// The font key maps to the font type and the four colour keys to the colour type; any
		// other name goes to the base class.
		if( TABLE_FONT.equals(propertyName) ){
			return PropertyTypes.FONT;
		}else if( FOREGROUND_COLOR.equals(propertyName) || BACKGROUND_COLOR.equals(propertyName) || SORT_COLOR.equals(propertyName)  || GRID_COLOR.equals(propertyName) ){
			return PropertyTypes.COLOR;
		}else{
			return super.getPropertyType(propertyName);
		}
	}

	/**
	 * Устанавливает шрифт таблицы
     */
	public void setTableFont(Font f) { setProperty(TABLE_FONT, f); }

	/**
	 * Устанавливает цвет шрифта таблицы
     */
	public void setTableFontColor(Color c) { setProperty(FOREGROUND_COLOR, c); }

	/**
	 * Устанавливает цвет фона таблицы
     */
	public void setTableBackgroundColor(Color c) { setProperty(BACKGROUND_COLOR, c); }

	/**
	 * Устанавливает цвет сортировки таблицы
     */
	public void setTableSortColor(Color c){ setProperty(SORT_COLOR, c); }

	/**
	 * Устанавливает цвет границ ячеек таблицы
     */
	public void setTableGridColor(Color c){ setProperty(GRID_COLOR, c); }
	
	/**
	 * Получить шрифт таблицы
     */
	public Font getTableFont(){ return (Font)getProperty(TABLE_FONT); }

	/**
	 * Получить цвет шрифта таблицы
     */
	public Color getTableFontColor() { return (Color)getProperty(FOREGROUND_COLOR); }

	/**
	 * Получить цвет фона таблицы
     */
	public Color getTableBackgroundColor() { return (Color)getProperty(BACKGROUND_COLOR); }

	/**
	 * Получить цвет сортировки таблицы
     */
	public Color getTableSortColor() { return (Color)getProperty(SORT_COLOR); }

	/**
	 * Получить цвет границ клеток таблицы
     */
	public Color getTableGridColor() { return (Color)getProperty(GRID_COLOR); }
	
}
