package ru.telbeza.core.foundation.io;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.ResourceHandlerI;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.common.io.WriterI;
import ru.telbeza.utils.Translator;

/**
 * IOBuilder wrapper class, for generic URI handling.
 * <p/>
 * The known protocols are registered on creation from the
 * ru.telbeza.core.DefaultProtocols resource bundle (restricted to the keys
 * listed in the "gaia.io.protocols.usedefault" system property if set), then
 * from the class names listed in the "gaia.io.protocols.addcustom" system
 * property.
 */
public final class IOBuilder {


    private static final Logger LOGGER = Logger.getLogger(IOBuilder.class);


    private static IOBuilder instance_;

    /**
     * Should not need to build new instance.
     *
     * @return The unique instance of IOBuilder
     */
    public static synchronized IOBuilder instance() {
        // Built lazily under the class lock, so only one instance is ever created.
        if (instance_ == null) {
            instance_ = new IOBuilder();
        }
        return instance_;
    }

    private final Map<String, IOProtocol> knownProtocols_;
    private final Map<String, List<String>> dataDescPropProto_;

    public DataBase buildDataBase(final DBConfig dbConfig) throws IOException {

        return dbConfig.getProtocol().createDataBase(dbConfig);
    }

    public void registerIOProtocol(IOProtocol ioProtocol) {
        // Names are stored lower-cased, so lookups are case-insensitive, and a protocol with the
        // same name replaces the earlier one.
        knownProtocols_.put(ioProtocol.getName().toLowerCase(), ioProtocol);

        LOGGER.info("IOProtocol registered: " + ioProtocol);
    }

    public void unregisterIOProtocol(IOProtocol ioProtocol) {
        knownProtocols_.remove(ioProtocol.getName().toLowerCase());

        LOGGER.info("IOProtocol unregistered: " + ioProtocol);
    }


    private void registerIOProtocol(String protoClassName) {

        try {
            // dynamically create Protocol object from classpath and register it
            Class protoClass = Class.forName(protoClassName);
            Method instanceMethod;
            try {
                // A public no-argument static instance() method is preferred, so singleton
                // protocols are reused; otherwise the public no-argument constructor is used.
                instanceMethod = protoClass.getMethod("instance");
            } catch (NoSuchMethodException e) {
                instanceMethod = null;
            }
            Object protoInstance;

            if ((instanceMethod != null) && (instanceMethod
                                                     .getParameterTypes().length == 0)) {

                // A null target works for a static method only; an instance method named instance
                // would throw here, and the error is logged.
                protoInstance = instanceMethod.invoke(null);
            } else {

                protoInstance = protoClass.newInstance();
            }

            registerIOProtocol((IOProtocol) protoInstance);
        } catch (Exception e) {
            LOGGER.error("Could not instanciante protocol " + protoClassName, e);
        }
    }

    public URIEncoderI getURIEncoder(final URI uri) {

        return (uri == null) ? null : getURIEncoderByProtocol(uri.getScheme());

    }

    public ReaderI getReader(final URI uri) throws IOException {

        LOGGER.debug("Getting reader for " + uri);
        ReaderI reader = null;

        final URIEncoderI encoder = getURIEncoder(uri);
        if (encoder == null) {
            // Reaching this point with a null URI throws a NullPointerException instead of an
            // IOException.
            throw new IOException("Unknown protocol: " + uri.getScheme());
        }

        final IOProtocol protocol = getProtocol(uri.getScheme());


        if (protocol != null) {
            Class readerClass = protocol.getReader(uri);

            if (readerClass == null) {
                String msg = "No reader for " + uri;
                LOGGER.debug(msg);
                throw new IOException(msg);
            }
            reader = (ReaderI) instanciate(readerClass);

        }
        if (reader == null) {
            LOGGER.debug("No reader for " + uri);
            // Also reached when instantiation fails and instanciate returns null.
            throw new NoReaderException(uri);
        }
        final Status status = reader.init(uri);
        if (status.hasFailed()) {
            final String errorMsg =
                    "Reader init failed [" + status.getShortMsg() + "]";
            LOGGER.warn(errorMsg);
            throw new IOException(errorMsg);
        }
        return reader;
    }

    public WriterI getWriter(final URI uri) throws IOException {

        LOGGER.debug("Getting writer for: " + uri);
        WriterI writer = null;

        final IOProtocol protocol = getProtocol(uri.getScheme());
        // An unknown scheme makes protocol null and is reported as an IOException.
        if (protocol == null) {
            throw new IOException("Unknown protocol: " + uri.getScheme());
        }
        Class writerClass = protocol.getWriter(uri);
        if (writerClass == null) {
            LOGGER.debug("No writer for " + uri);
            throw new NoWriterException(uri);
        }
        writer = (WriterI) instanciate(writerClass);

        if (writer == null) {
            String msg = "No writer for " + uri;
            LOGGER.debug(msg);
            throw new IOException(msg);
        }
        writer.init(uri);
        return writer;
    }

    /**
     * Returns the ResourceHandler which takes into account the IOFormat of the
     * URI. Default ResourceHandler is returned if no ResourceHandler has been
     * set for the IOFormat.
     */
    public ResourceHandlerI getResourceHandler(URI uri) throws IOException {

        LOGGER.debug("Getting resource handler for: " + uri);
        ResourceHandlerI handler = null;

        IOProtocol protocol = getProtocol(uri.getScheme());
        if (protocol == null) {
            throw new IOException("Unknown protocol: " + uri.getScheme());
        }
        Class handlerClass = null;

        // The format decoded from the URI chooses the handler; the protocol default is the
        // fallback.
        IOFormat format = protocol.getUriEncoder().decode(uri).getFormat();
        if (format != null) {
            handlerClass = format.getResourceHandlerClass();
        }

        if (handlerClass == null) {
            handlerClass = protocol.getDefaultResourceHandler();
            if (handlerClass == null) {
                String msg = "No resource handler for " + uri;
                LOGGER.debug(msg);
                throw new IOException(msg);
            }
        }

        handler = (ResourceHandlerI) instanciate(handlerClass);
        if (handler == null) {
            String msg = "No resource handler for " + uri;
            LOGGER.error(msg);
            throw new IOException(msg);
        }
        handler.init(uri);

        return handler;
    }

    /**
     * @param protocol The IOProtocol for which the Resource Handler is wanted.
     * @return The Default Resourcehandler associated to the IOProtocol given.
     */
    public ResourceHandlerI getResourceHandler(IOProtocol protocol) throws IOException {

        ResourceHandlerI handler = null;
        Class handlerClass = protocol.getDefaultResourceHandler();
        if (handlerClass == null) {
            String msg =
                    "No resource handler found for the protocol "
                            + protocol.getName();
            LOGGER.error(msg);
            throw new IOException(msg);
        }
        handler = (ResourceHandlerI) instanciate(handlerClass);

        if (handler == null) {
            String msg =
                    "Cannot instanciate the resource handler from the class: "
                            + handlerClass;
            LOGGER.debug(msg);
            throw new IOException(msg);
        }

        return handler;
    }


    /**
     * @param format The IOFormat for which the writer is wanted
     * @return A new instance of the Writer class associated to this format, null on failure
     */
    public WriterI getWriter(IOFormat format) {

        Class writerClass = format.getWriterClass();
        if (writerClass == null) {
            LOGGER.error("No writer for this format: " + format.getName());
            return null;
        }

        WriterI writer;
        try {
            // Needs a public no-argument constructor; a failure is logged and gives null, not an
            // exception.
            writer = (WriterI) writerClass.newInstance();
        } catch (InstantiationException e) {
            LOGGER.error(
                    "Cannot instanciate the writer class: "
                            + writerClass.getCanonicalName(), e);
            return null;
        } catch (IllegalAccessException e) {
            LOGGER.error(
                    "Cannot instanciate the writer class: "
                            + writerClass.getCanonicalName(), e);
            return null;
        }

        return writer;
    }


    /**
     * @param protocol The IOProtocol which name is used to search in the
     *                 knownProtocols_
     * @return The IOProtocol object which have the given name, null if not found
     */
    public IOProtocol getProtocol(String protocol) {
        Object found =
                knownProtocols_.get(protocol.toLowerCase());
        if (found == null) {
            found =
                    knownProtocols_.get(Translator.translate(protocol)
                                                .toLowerCase());
        }

        return found != null ? (IOProtocol) found: null;
    }

    /**
     * @return A collection of the known protocols
     */
    public Collection<IOProtocol> getProtocols() {
        return knownProtocols_.values();
    }


    public Map<String, List<String>> getDataDescriptionPropertiesName() {
        return dataDescPropProto_;
    }


    /**
     * @param uriConfig A URIConfiguration which represents an URI
     * @return The URI associated to the URIConfiguration in parameter
     */
    public URI buildURI(URIConfig uriConfig) {
        return uriConfig.getProtocol().getUriEncoder().encode(uriConfig);
    }

    /**
     * @param protocol The protocol used by the URI
     * @return The URIEncoder associated to the protocol in parameter
     */
    public URIEncoderI getURIEncoderByProtocol(final String protocol) {

        LOGGER.debug("Getting URIEncoder for: " + protocol);
        URIEncoderI encoder = null;

        Object found =
                knownProtocols_.get(protocol.toLowerCase());
        if (found == null) {
            found =
                    knownProtocols_.get(Translator.translate(protocol)
                                                .toLowerCase());
        }
        if (found != null) {
            final IOProtocol proto = (IOProtocol) found;
            encoder = proto.getUriEncoder();
        } else {
            LOGGER.error("Error: URI sheme '" + protocol + "' is unknown");
        }

        return encoder;
    }


    private Object instanciate(Class c) {

        try {

            // Returns null on failure, and every caller turns null into an exception.
            return c.newInstance();
        } catch (IllegalAccessException e) {
            LOGGER.error(e);
        } catch (InstantiationException e) {
            LOGGER.error("Unable to create new instance of "
                                 + c.getName(), e);
        }
        return null;
    }

    private IOBuilder() {


        knownProtocols_ = new HashMap<String, IOProtocol>();

        final String gaiaProtocols =
                System.getProperty("gaia.io.protocols.usedefault");
        final String customProtocols =
                System.getProperty("gaia.io.protocols.addcustom");
        // register default ioProtocols first, then custom io protocols
        final ResourceBundle protoBundle =
                ResourceBundle.getBundle("ru.telbeza.core"
                                                 + ".DefaultProtocols");
        // only register the bundle keys listed in gaiaProtocols if it is set
        if (gaiaProtocols != null) {
            String[] protoKeys = gaiaProtocols.split(",");
            String protoClassName;
            for (int i = 0; i < protoKeys.length; i++) {
                // A key not in the bundle throws MissingResourceException and stops the
                // constructor, unlike a class that fails to load.
                protoClassName = protoBundle.getString(protoKeys[i]);
                registerIOProtocol(protoClassName);
            }
        } else {

            Enumeration protoKeys = protoBundle.getKeys();
            while (protoKeys.hasMoreElements()) {
                String protoKey = (String) protoKeys.nextElement();
                String protoClassName = protoBundle.getString(protoKey);
                registerIOProtocol(protoClassName);
            }
        }
        if (customProtocols != null) {
            String[] protoClassNames = customProtocols.split(",");

            for (int i = 0; i < protoClassNames.length; i++) {
                // Custom names are trimmed, but default keys are not, so spaces after commas in
                // the default list break the lookup.
                registerIOProtocol(protoClassNames[i].trim());
            }
        }

        //Start of data description property names
        dataDescPropProto_ = new HashMap<String, List<String>>();
        StringBuffer all = new StringBuffer();
        // Runs after all registrations, so custom protocols add their properties too.
        for (final IOProtocol protocol : this.getProtocols()) {

            all.append(protocol.getName()).append(", ");
            final StaticProperty[] props = protocol.getExtendedKeysList();

            if (props != null) {
                this.addProperties(props, protocol.getName(), true);

            }
        }

        LOGGER.debug("IOBuilder instanciated");
    }


    private void addProperties(final StaticProperty[] properties,
                               final String proto, final boolean addProto) {
        for (StaticProperty prop : properties) {
            final String propName = prop.key;
            List<String> l = dataDescPropProto_.get(propName);
            // The first protocol declaring a key creates the list; later ones are added because
            // addProto is always true here.
            if (l == null) {
                l = new ArrayList<String>();
                l.add(proto);
                dataDescPropProto_.put(propName, l);
            } else if (addProto) {
                l.add(proto);
            }
        }
    }

    /**
     * @param privateURI The private URI
     * @return The public version of the provided URI. This is protocol
     *         dependent.
     */
    public URI getPublicURI(final URI privateURI) {
        final IOProtocol protocol = getProtocol(privateURI.getScheme());
        // An unknown scheme makes protocol null and throws a NullPointerException.
        return protocol.getPublicURI(privateURI);

    }

    /**
     * @param privateURI an internal URI
     * @return The URI that can be accessed from an external system, as given
     *         by the URI's protocol; the URI itself if it has no scheme.
     */
    public URI convertToExternalURI(final URI privateURI) {
        final String scheme = privateURI.getScheme();
        if (scheme == null) {
            return privateURI;
        }
        final IOProtocol ioprotocol = getProtocol(scheme);
        return ioprotocol.convertToExternalURI(privateURI);
    }

}
