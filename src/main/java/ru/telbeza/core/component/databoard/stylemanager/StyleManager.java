package ru.telbeza.core.component.databoard.stylemanager;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.telbeza.core.component.databoard.implementations.DBDataSource;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.config.ConfigModel;
import ru.telbeza.core.foundation.io.config.GBeanReader;
import ru.telbeza.utils.Translator;

/**
 * This class manages the styles for the geodata displays. <BR>
 * It knows how to parse the configuration file which describes the styles
 * for every context. <BR>
 * It provides (filtered) access to all these styles.
 */

public class StyleManager extends ConfigModel {

  public static final String DEFAULT_STYLE = "Default";
  public static final String MODIFIED_STYLE = "Modified";

  private static Logger LOGGER = Logger.getLogger(StyleManager.class);

  // The following constants correspond either to XML elements or attributes
  // describing the StyleManager configuration file.
  private static final String FAVORITES_PROP = "Favorites";

  private static final String CONFIG_PROP = "Config";
  private static final String CONTEXT_PROP = "Context";

  private static final String STYLE_LIST_PROP = "Styles";
  private static final String STYLE_NAME_PROP = "StyleName";
  private static final String STYLE_PROP = "Style";

  /**
   * Maps a context name to its styles by name; a context key only appears after registerStyle or
   * load has given it a style map.
   */
  private Map<String, Map<String, GBeanI>> map_ = new HashMap<>();
  /**
   * Maps a context name to the name of its favorite style; the name is not checked against map_,
   * so a favorite may name a style that no longer exists.
   */
  private Map<String, String> favoriteMap_ = new HashMap<>();

  /**
   * Created during class initialization, so every caller of instance() shares this one object and
   * the synchronized methods guard its two maps.
   */
  private static final StyleManager INSTANCE_ = new StyleManager();

  /**
   * This field is never read; load() looks up the defaults resource again on its own.
   */
  private static URL STYLEMGR_DEFAULTS_URL = StyleManager.class
      .getResource("StyleManagerDefaults.xml");

  /**
   * This private constructor attempts to load a StyleManager from a file located
   * at strategic place. If any error occurs, a default set is loaded instead
   */
  private StyleManager() {
    // load() also runs the base configuration load, so the maps are already filled (from the file
    // or from the bundled defaults) before instance() can return.
    Status st = load();
    if (st.hasFailed()) {
      // If the error occurs because the file is not found (what is absolutely
      // normal the first time) then we just use the builtin default ones
      if (st.getErrorType() != Status.RESOURCE_NOT_FOUND) {
        LOGGER.error("Cannot load the styles: " + st.getShortMsg()
            + "\n path of the file: " + getConfigStore());
      }
    }
  }

  /**
   * @return the singleton instance of the class
   */
  public final static synchronized StyleManager instance() {
    return INSTANCE_;
  }

  /**
   * Has no effect: the defaults are always loaded from the bundled
   * StyleManagerDefaults.xml resource.
   */
  public static synchronized void setDefaultsURL(URL url) {
  }

  /**
   * This method permits to register a style, giving its name and the context in
   * which it can be accepted.<BR>
   * If another style already exists for the same context, with the same name,
   * then this style will be overwritten
   * 
   * @param context
   *            the context in which the style is accepted
   * @param styleName
   *            the name of the style, that will then be displayed in the styles
   *            managers, so belongs to the metier language.
   * @param style
   *            the gbean describing the style
   */
  public synchronized void registerStyle(String context, String styleName,
      GBeanI style) {
    Map<String, GBeanI> contextMap = map_.get(context);
    if (contextMap == null) {
      contextMap = new HashMap<>();
      this.map_.put(context, contextMap);
    }
    contextMap.put(styleName, style);
  }

  /**
   * This method removes a style for a specified context
   * 
   * @param context
   *            the context to remove a style for
   * @param styleName
   *            name of the style to remove
   * @return a status object giving the result of the operation
   */
  public synchronized Status removeStyle(String context, String styleName) {

    Map<String, GBeanI> contextMap = map_.get(context);
    if (contextMap == null) {
      return Status.fromError(Translator
          .translate("THERE_IS_NO_STYLE_FOR_THE_SPECIFIED_CONTEXT")
          + ": " + context);
    }

    // Removing first and then testing for null handles the unknown style name and the removal in
    // one lookup.
    GBeanI style = contextMap.remove(styleName);
    if (style == null) {
      return Status.fromError(Translator.translate("THE_STYLE") + " '"
          + styleName + "' "
          + Translator.translate("DOESNT_EXIST_FOR_THE_CONTEXT") + " '"
          + context + "'");
    }

    // A favorite that points at the removed style is dropped too, so getFavoriteStyleName never
    // returns a name that was removed through this method.
    String favoriteStyle = favoriteMap_.get(context);
    if (favoriteStyle != null && favoriteStyle.equals(styleName)) {
      favoriteMap_.remove(context);
      LOGGER.info("The favorite style " + styleName + " for the context "
          + context + " has been removed");
    }

    return Status.fromSuccess();
  }

  /**
   * Tests if a data source will accept a given style.
   */
  public synchronized boolean acceptStyle(DataSourceI dataSource,
      String styleName) {
    // Only DBDataSource carries a protocol; any other data source never accepts a style.
    if (!(dataSource instanceof DBDataSource))
      return false;

    // The context of a data source is the name of its protocol, so styles registered under that
    // protocol name apply to it.
    return acceptStyle(((DBDataSource) dataSource).getProtocol().getName(),
        styleName);
  }

  /**
   * Test for a specific style. This test if the style already exists for the
   * specified context
   * 
   * @param styleName
   *            name of the style to test
   * @return true if the style exists
   */
  public synchronized boolean acceptStyle(String context, String styleName) {
    Map<String, GBeanI> contextMap = map_.get(context);
    if (contextMap == null)
      return false;

    return contextMap.get(styleName) != null;
  }

  /**
   * @param protocol
   *            a context name
   * @return a map with all the styles for this context. <br>
   *         The map is a relationship between a String (style names) and a
   *         GBeanI (styles)
   */
  public synchronized Map<String, GBeanI> getStyles(String protocol) {
    // Returns the live inner map, or null for an unknown context; changes made through it show up
    // in the manager without any lock.
    return map_.get(protocol);
  }

  /**
   * This method fetches a style for a context
   */
  public synchronized GBeanI getStyle(String context, String styleName) {
    Map<String, GBeanI> gbeanMap = getStyles(context);
    // A null or empty style name and an unknown context all yield null, not an exception.
    return (styleName == null || styleName.length() <= 0 || gbeanMap == null) ? null
        : gbeanMap.get(styleName);
  }

  /**
   * This method fetches a style for a specific data source
   */
  public synchronized GBeanI getStyle(DataSourceI dataSource, String styleName) {
    if (!(dataSource instanceof DBDataSource))
      return null;

    return getStyle(((DBDataSource) dataSource).getProtocol().getName(),
        styleName);
  }

  /**
   * This method returns the favorite style for a specified context
   */
  public synchronized GBeanI getFavoriteStyle(String contextName) {
    GBeanI gbean = null;

    String styleName = getFavoriteStyleName(contextName);
    if (styleName != null) {
      gbean = getStyle(contextName, styleName);
    }

    return gbean;
  }

  public synchronized String getFavoriteStyleName(String contextName) {
    return favoriteMap_.get(contextName);
  }

  /**
   * This method permits to set a style as favorite for a context
   */
  public synchronized void setFavoriteStyle(String contextName, String styleName) {
    if (contextName == null || styleName == null) {
      LOGGER.debug("The favorite style has not been defined");
      return;
    }

    favoriteMap_.put(contextName, styleName);
    LOGGER.info("The style " + styleName + " for the context " + contextName
        + " has been set as favorite.");
  }

  public synchronized boolean isFavorite(String context, String styleName) {
    String style = favoriteMap_.get(context);
    // A null styleName gives false, since equals(null) is false.
    return (style == null) ? false : style.equals(styleName);
  }

  public String getModelID() {
    return "config_2";
  }

  protected void setEmptyProperties() {
    // This method never needs to be called since we fill the model directly
    // in load()
  }

  /**
   * This method overrides the default routine and intercepts the special case
   * of the absence of any styles.
   */
  public Status load() {
    // On success the base class has filled the model properties that are read below; on failure
    // they may be missing, hence the fallback.
    Status st = super.load();
    boolean usedDefaults = st.hasFailed();

    // We test here for *all* failures, not just RESOURCE_NOT_FOUND: in any
    // case the built-in defaults are loaded instead.
    if (st.hasFailed()) {
      LOGGER.error("Cannot load the StyleManager: " + st.getShortMsg()
          + "\nFile loaded at this place: " + getConfigStore());

      GBeanReader r = new GBeanReader();
      URL defaultsUrl = StyleManager.class.getResource("StyleManagerDefaults.xml");
      r.init(defaultsUrl);
      try {
        GBeanI config = r.loadGBean();
        // init fills the model properties from the defaults bean; the maps are filled from them
        // below and dump then writes them out.
        init(config);
      }
      catch (IOException e) {
        // Only an I/O error while reading the defaults is reported; any other failure is hidden by
        // the success below.
        return Status.fromException(e);
      }

      // By successfully loading the StyleManagerDefaults file, we hide the
      // initial error.

      st = Status.fromSuccess();
    }

    // The maps are cleared before parsing, so reloading replaces the styles and never merges them
    // with earlier ones.
    map_.clear();
    favoriteMap_.clear();

    // First parse the favorites
    List favList = (List) getProperty(FAVORITES_PROP);
    if (favList != null) {
      for (Iterator favIt = favList.iterator(); favIt.hasNext();) {
        GBeanI fav = (GBeanI) favIt.next();

        String context = fav.getString(CONTEXT_PROP);
        String styleName = fav.getString(STYLE_NAME_PROP);
        // If a context appears twice in the favorites, the last entry wins.
        favoriteMap_.put(context, styleName);
      }
    }

    // Second fill the whole style database
    List protoList = (List) getProperty(CONFIG_PROP);
    if (protoList != null) {
      for (Iterator protoIt = protoList.iterator(); protoIt.hasNext();) {
        GBeanI proto = (GBeanI) protoIt.next();

        String protoName = proto.getString(CONTEXT_PROP);
        List styles = proto.getList(STYLE_LIST_PROP);
        Map<String, GBeanI> contextMap = new HashMap<>();

        // A context entry without a Styles list makes getList return null here, which would throw;
        // every context entry needs a style list.
        for (Iterator styleIt = styles.iterator(); styleIt.hasNext();) {
          GBeanI style = (GBeanI) styleIt.next();
          contextMap.put(style.getString(STYLE_NAME_PROP), style
              .getGBean(STYLE_PROP));
        }

        // A repeated context replaces the earlier one completely instead of merging the two.
        map_.put(protoName, contextMap);
      }
    }
    if (usedDefaults) {
      dump();
    }
    return st;
  }

  /**
   * Stores the favorites and the styles into the model properties, then
   * performs the standard dump.
   */
  public Status dump() {
    // The properties are rebuilt from the maps on every dump, so changes made through
    // registerStyle, removeStyle or setFavoriteStyle are what gets written.
    List favList = new ArrayList();
    for (Iterator it = favoriteMap_.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      // create the favorite element using the favorite style
      GBeanI fav = new GBean();

      fav.setString(CONTEXT_PROP, (String) entry.getKey());
      fav.setString(STYLE_NAME_PROP, (String) entry.getValue());

      favList.add(fav);
    }
    setProperty(FAVORITES_PROP, favList);

    Iterator it = map_.entrySet().iterator();
    List protoList = new ArrayList();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();

      // Recreate the styles for this context
      List styles = new ArrayList();
      for (Iterator styleIt = ((Map) entry.getValue()).entrySet().iterator(); styleIt
          .hasNext();) {
        Map.Entry styleEntry = (Map.Entry) styleIt.next();
        // create a style and add it in the list of styles for this context
        GBeanI style = new GBean();

        style.setString(STYLE_NAME_PROP, (String) styleEntry.getKey());
        style.setGBean(STYLE_PROP, (GBeanI) styleEntry.getValue());

        styles.add(style);
      }

      GBeanI proto = new GBean();

      proto.setString(CONTEXT_PROP, (String) entry.getKey());
      proto.setList(STYLE_LIST_PROP, styles);

      protoList.add(proto);
    }
    // The output uses the same Favorites/Config/Context/Styles/StyleName/Style layout that load()
    // parses, so a dump can be read back.
    setProperty(CONFIG_PROP, protoList);

    // Do the standard dump operation
    return super.dump();
  }

}
