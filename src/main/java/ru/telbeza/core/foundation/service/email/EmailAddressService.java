/*
 * Looks up a user's e-mail addresses through a web service and returns one address per response
 * line. The URL template comes from the constructor argument, or else from the system property in
 * WS_URL_PROPERTY. getUserEmailAddress puts the user name into the template, opens the URL, and
 * collects each line. A line starting with "ERROR:" ends the read with an IOException carrying
 * that line.
 */
package ru.telbeza.core.foundation.service.email;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.property.PropertyResolver;

public class EmailAddressService
{
    public static final String                              WS_URL_PROPERTY = "gaia.email_address_service.ws_url";

    private static final String                             WS_PARAMETER_USERNAME = "username";

    private static final Logger                             LOGGER = Logger.getLogger(EmailAddressService.class);

    private String webServiceUrlTemplate_;

    public EmailAddressService() throws IOException
    {
        this(null);
    }

    /**
     * A null argument falls back to the system property. If that is also absent, the constructor
     * throws, so an instance always has a non-null template.
     */
    public EmailAddressService(String webServiceURL_) throws IOException
    {
        if (webServiceURL_ == null)
        {
            webServiceURL_ = System.getProperty(WS_URL_PROPERTY);
            if (webServiceURL_ == null)
            {
                throw new IOException("Missing system property '" + WS_URL_PROPERTY + "'");
            }
        }

        webServiceUrlTemplate_ = webServiceURL_;
    }

    /**
     * Lines come back in response order, and an empty response gives an empty list. An "ERROR:"
     * line throws away any addresses already read.
     */
    public List<String> getUserEmailAddress(String unixUserName) throws IOException
    {
        List<String> result = new ArrayList<String>();

        // The user name used to determine the user's e-mail addresses
        Map<String, Object> arguments = new HashMap<String, Object>();
        arguments.put(WS_PARAMETER_USERNAME, unixUserName);

        // Replace the web service parameter placeholders like {username}
        // with the arguments passed in the Map argument.
        String urlString = PropertyResolver.resolveProperties(arguments, webServiceUrlTemplate_);
        // A malformed URL throws here, before the try block, so that exception reaches the caller
        // without being logged below.
        URL url = new URL(urlString);

        InputStream stream = null;
        try
        {
            // Fetch the content from the given URL
            stream = url.openStream();

            // No charset is given, so the bytes are decoded with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line = "";
            while ((line = reader.readLine()) != null)
            {
                if (line.startsWith("ERROR:"))
                {
                    // A line starting with "ERROR:" carries an error message.
                    throw new IOException(line);
                }
                result.add(line);
            }
            return result;

        }
        catch (IOException e)
        {
            LOGGER.error("Failed to fetch content for : " + url, e);

            // The exception is rethrown after logging, so an "ERROR:" line still reaches the
            // caller as its message.
            throw e;

        }
        finally
        {
            // The stream stays null when openStream failed. A close failure is only logged, so it
            // cannot replace the returned list or the exception in flight.
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException ioe)
                {
                    LOGGER.error("Failed to close URL stream for: " + url, ioe);
                }
            }
        }
    }
}
