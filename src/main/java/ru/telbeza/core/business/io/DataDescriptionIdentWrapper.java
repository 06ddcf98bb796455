package ru.telbeza.core.business.io;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.jdesktop.swingx.plaf.UIManagerExt;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;

/**
 * Обертка для геоданных, сгруппированных по идентификатору.
 */
public class DataDescriptionIdentWrapper implements ElementModelI {
	
    /**
     * Falls back to a 12 point plain dialog font when the look and feel gives no label font.
     */
    private static Font ELEMENT_FONT =
    	UIManagerExt.getSafeFont("Label.font", Font.decode("dialog-plain-12")).deriveFont(Font.PLAIN);
	
    private static Color ELEMENT_FOREGROUND =
    	UIManagerExt.getSafeColor("Label.foreground", new Color(215, 215, 213));

    /**
     * Holds every description sharing one ident; the first one added sets the name.
     */
    private List<DataDescription> dataList_ = new ArrayList<DataDescription>();
    private String identName_;
	
    /**
     * Конструктор
     * @param data Геоданные
     */
    public DataDescriptionIdentWrapper (DataDescription data) {
        dataList_.add(data);
        // A null ident here makes compareTo and hashCode throw later.
        identName_ = data.getIdent();
    }

    /**
     * Получить имя
     * @return Имя
     */
    public String getName() {
        return identName_;
    }

    /**
     * Получить тултип
     * @param context Контекст
     * @return Тултип
     */
    public String getTooltip(ContextI context) {
        return null;
    }

    /**
     * Выделяемый?
     * @param context Контекст
     * @return Выделяемый?
     */
    public boolean isSelectable(ContextI context) {
        // Outside a filtering context every ident row can be selected.
        if (context instanceof FilteringContext) {
            FilteringContext filteringContext = (FilteringContext)context;
            return filteringContext.isSelectable(this, DataDescription.IDENT_KEY);
        } else {
            return true;
        }
    }

    /**
     * Получить иконку
     * @return Иконка
     */
    public Icon getIcon() {
        return null;
    }
    
    /**
     * Добавить геоданные в список
     * @param data Геоданные
     */
    public void addDataDescription(DataDescription data) {
        dataList_.add(data);
    }
    
    /**
     * Сравнение элементов
     * @param o Элемент, с которым сравнение
     * @return Результат сравнения
     */
    public int compareTo(ElementModelI o) {
        // Ordering uses only the name, so two wrappers with the same ident compare equal whatever
        // data they hold.
        return identName_.compareTo(o.getName());
    }
    
    /**
     * Сравнение элементов
     * @param obj Элемент, с которым сравнение
     * @return Результат сравнения
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof ElementModelI) && compareTo((ElementModelI)obj) == 0;
    }

    /**
     * Хеш-код
     * @return Хеш-код 
     */
    @Override
    public int hashCode() {
        // Hash follows the name only, in step with equals; renaming a wrapper inside a hashed set
        // moves its bucket.
        return 0x43c8f ^ identName_.hashCode();
    }
    
    /**
     * Строковое представление элемента
     * @return Строковое представление элемента
     */
    @Override
    public String toString() {
        return getName();
    }
    
    /**
     * Получить список геоданных
     * @return Список геоданных
     */
    protected List<DataDescription> getDataDescription() {
        return dataList_;
    }
    
	public Icon getTreeIcon() {
		return null;
	}
    
	//TODO identical to DataDescriptionVersionWrapper: generify
	@Override
	public <T> List<T> getProperty(String elementID, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		for (DataDescription dd : dataList_) {
			// Unchecked cast: a value of another type fails only when the caller reads it as T.
			// One entry per description, nulls kept.
			list.add((T) dd.getProperty(elementID));
		}
		return list;
	}
	
	@Override
	public void setName(String name) {
		// Renames every grouped description, then notifies the database once, since they share the
		// first one's URI lookup.
		identName_ = name;
		for (DataDescription dd : dataList_) {
			dd.setIdent(name);
		}
		if (dataList_.size() > 0) {
			dataList_.get(0).notifyChangeToDataBase();
		}
	}

	@Override
	public Font getFont() {
		return ELEMENT_FONT;
	}
	
	@Override
	public Color getForegroundColor() {
		return ELEMENT_FOREGROUND;
	}
}
