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
import ru.telbeza.core.foundation.service.icons.ImageIconService;

/**
 * Обертка для геоданных, рассматриваемых как одна версия
 * нескольких блоков в БД.
 */
public class DataDescriptionVersionWrapper implements ElementModelI {
	/**
	 * Same font fallback as the ident wrapper; only the foreground fallback colour differs.
	 */
	private static Font ELEMENT_FONT =
		UIManagerExt.getSafeFont("Label.font", Font.decode("dialog-plain-12")).deriveFont(Font.PLAIN);

	private static Color ELEMENT_FOREGROUND =
		UIManagerExt.getSafeColor("Label.foreground", new Color(32, 32, 32));

    private List<DataDescription> dataList_ = new ArrayList<DataDescription>();
    private String versionName_;
    /**
     * Loaded once and shared by all version wrappers.
     */
    private static Icon versionIcon_ =
        ImageIconService.getGaiaIcon("version.png"); //$NON-NLS-1$
    
    /**
     * Конструктор
     * @param data Геоданные
     */
    public DataDescriptionVersionWrapper(DataDescription data) {
        dataList_.add(data);
        // A null version here makes compareTo and hashCode throw later.
        versionName_ = data.getVersion();
    }

    /**
     * Получить имя
     * @return Имя
     */
    public String getName() {
        return versionName_;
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
        // Outside a filtering context every version row can be selected.
        if (context instanceof FilteringContext) {
            FilteringContext filteringContext = (FilteringContext)context;
            return filteringContext.isSelectable(this, DataDescription.VERSION_KEY);
        } else {
            return true;
        }
    }

    /**
     * Получить иконку
     * @return Иконка
     */
    public Icon getIcon() {
        return versionIcon_;
    }

    @Override
    public Icon getTreeIcon() {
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
        // Name-only ordering: equal version strings make wrappers equal even with different
        // descriptions.
        return versionName_.compareTo(o.getName());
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
        // Uses a different constant from the ident wrapper, so an ident and a version with the
        // same text usually hash apart.
        return 0x43c91 ^ versionName_.hashCode();
    }
    
    /**
     * Строковое представление элемента
     * @return Строковое представление элемента
     */
    @Override
    public String toString() {
        return getName();
    }
    
	//TODO identical to DataDescriptionIdentWrapper: generify
	@Override
	public <T> List<T> getProperty(String elementID, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		for (DataDescription dd : dataList_) {
			list.add((T) dd.getProperty(elementID));
		}
		return list;
	}

	@Override
	public void setName(String name) {
		// All descriptions get the new version; only the first one's database is notified.
		versionName_ = name;
		for (DataDescription dd : dataList_) {
			dd.setVersion(name);
		}
		if (dataList_.size() > 0) {
			dataList_.get(0).notifyChangeToDataBase();
		}
	}
	
	/**
	 * @return the list of DataDescription this Wrapper holds
	 */
	public List<DataDescription> getDataDescriptionList() {
		// The live list is returned, so callers can change this wrapper's contents.
		return dataList_;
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
