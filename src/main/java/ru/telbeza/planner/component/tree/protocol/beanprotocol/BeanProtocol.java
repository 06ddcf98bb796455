/*
 * Singleton I/O protocol "planner" that ties together the bean URI encoder, database filter,
 * resource builder, data store configs and five formats. The private constructor, run once through
 * instance(), installs the encoder, marks the protocol as remote and not strongly typed, and
 * registers a data-type-to-icon-path table before initializing the builder, which turns those
 * paths into images. All five formats share the extension "SPR" and the BeanReader/BeanWriter pair
 * and differ only by ID; BeanURIEncoder picks one by datatype. Databases created for a config are
 * GDDataBase instances.
 */
package ru.telbeza.planner.component.tree.protocol.beanprotocol;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DBFilter;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.IOResourceBuilder;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.planner.component.tree.protocol.gdprotocol.GDDataBase;

/**
 *Класс реализующий протокол ввода вывода Planner bean.
 * 
 *
 */
public class BeanProtocol extends IOProtocol{
	/**
	 * These IDs are the keys under which registerFormats registers formats and under which
	 * BeanURIEncoder fetches them with getFormat.
	 */
	public static  final String FORMAT_BEAN = "bean format";
	public static  final String FORMAT_JOB = "job format";
	public static  final String FORMAT_ASPRO = "aspro file format";
	public static  final String FORMAT_PARAMETER = "common file format";
	public static final String FORMAT_FOLDER = "open folder";
    /**
    * Тип протокола ввода-вывода.
    */
	public static final String BEAN_TYPE = "planner";

	/**
	 * Stored in the protocol properties as the strings "true" and "false".
	 */
	private static final String IS_REMOTE_KEY = "IS_REMOTE_KEY";
	private static final String IS_STRONGLY_TYPED_KEY = "IS_STRONGLY_TYPED_KEY";
	private BeanURIEncoder _encoder;

	/**
	 * Passed to every BeanDBFilter that createDBFilter creates.
	 */
	private List<String> _datatypes;

	private BeanResourceBuilder _builder;
	
    /**
     * Creates the protocol on the first call and returns that same object on every later call.
     */
    public static BeanProtocol instance(){
        if(instance_ == null){
            instance_ = new BeanProtocol();
        }
        return instance_;
    }
    
    private static BeanProtocol instance_;

	/**
	 * Images must be registered before _builder.init, because init copies the current type-to-path
	 * table into the builder's config; an image registered later is not seen until init runs
	 * again.
	 */
	private BeanProtocol(){
		super();
		init(BEAN_TYPE, BeanURIEncoder.instance());
		getProperties().setProperty(IS_REMOTE_KEY, Boolean.TRUE.toString());
		getProperties().setProperty(IS_STRONGLY_TYPED_KEY, Boolean.FALSE.toString());
		_builder = new BeanResourceBuilder();
		_builder.registerImage("file", "resources/file.png");
		_builder.registerImage("folder", "resources/folder.png");
		// Keys are matched against a URI config's "datatype" value in
		// BeanResourceBuilder.getDefaultImage, and "protocol" is read by getProtocolImage.
		_builder.registerImage("folder_sub-project path", "resources/project.png");
		_builder.registerImage("project", "resources/project.png");
		_builder.registerImage("table", "resources/table.png");
		_builder.registerImage("parameter", "resources/param.png");
		_builder.registerImage("balloon", "resources/comment.png");
		_builder.registerImage("box", "resources/attach.png");
		_builder.registerImage("process", "resources/folder.png");
	    _builder.registerImage("process_sub-project path", "resources/project.png");
	    _builder.registerImage("protocol", "resources/PlannerIcon-512.png");
		 _builder.registerImage("jobs", "resources/grid.gif");
		 _builder.registerImage("Output", "resources/grid.gif");
		 _builder.registerImage("Input", "resources/grid.gif");
		 _builder.registerImage("task", "resources/run.png");
        _builder.init(null);
	}
	
	@Override
	public IOResourceBuilder getResourceBuilder(){
	    return _builder;
	}
	
	/**
	 * The replacement builder serves only the images it was given itself; the table registered in
	 * the constructor stays with the old builder.
	 */
	public void setResourceBuilder(BeanResourceBuilder builder){
	    _builder = builder;
	}

	@Override
	public DBFilter createDBFilter(){
		return new BeanDBFilter(_datatypes);
	}

	public DBConfig createDataStore() {
		return new BeanDBConfig();
	}

	@Override
	protected void registerFormats() {
		// Every format gets the handler from getDefaultResourceHandler, which here is null.
		registerFormat(new IOFormat(FORMAT_BEAN, "SPR",
				BeanReader.class,
				BeanWriter.class,
				getDefaultResourceHandler()));
		
		registerFormat(new IOFormat(FORMAT_JOB, "SPR",
				BeanReader.class,
				BeanWriter.class,
				getDefaultResourceHandler()));
		
		registerFormat(new IOFormat(FORMAT_ASPRO, "SPR",
				BeanReader.class,
				BeanWriter.class,
				getDefaultResourceHandler()));
		
		registerFormat(new IOFormat(FORMAT_PARAMETER, "SPR",
				BeanReader.class,
				BeanWriter.class,
				getDefaultResourceHandler()));

		registerFormat(new IOFormat(FORMAT_FOLDER, "SPR",
				BeanReader.class,
				BeanWriter.class,
				getDefaultResourceHandler()));
	}		
	
	@Override
	protected DataBase createDataBase(DBConfig dbConfig) throws IOException {
		// The database is built without its constructor argument and receives its settings only
		// through init.
		GDDataBase dtb = new GDDataBase(null);
		dtb.init(dbConfig);
		return dtb;
	};

	@Override
	public boolean canHaveCustomDatabase() {
		return true;
	}

	@Override
	public boolean canAddFormat() {
		return true;
	}

	@Override
	protected Class getDefaultResourceHandler() {
		
		return null;
	}

	/**
	 * The project is not consulted; every call yields a fresh, empty BeanDBConfig.
	 */
	@Override
	public DBConfig createDataStore(Project project) {
		return new BeanDBConfig();
	}

	/**
	 * The URI is not consulted either.
	 */
	@Override
	public DBConfig createDataStore(URI uri) {
		return new BeanDBConfig();
	}

	@Override
	public StaticProperty[] getExtendedKeysList() {
		return null;
	}
	

}
