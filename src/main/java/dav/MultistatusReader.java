package dav;

import com.thegrizzlylabs.sardineandroid.model.Multistatus;

import app.util.AppUtils;

import xml.XmlMapper;

import http.HttpException;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.xml.sax.SAXException;

public abstract class MultistatusReader extends AppUtils {

    /**
     * Parses the response and returns the resulting multistatus
     *
     * @throws IOException if the response has no body or is not a valid DAV response.
     */
    public static Multistatus parseMultistatus(Response response) throws IOException {
        // Non-success status codes are rejected before the body is read.
        throwIfNotSuccessful(response);

        ResponseBody body = response.body();
        if (body == null) {
            throw new HttpException("No entity found in response", response.code(), response.message());
        }

        InputStream stream = body.byteStream();
        try  {
            return (Multistatus) XmlMapper.getInstance().read(Multistatus.class, stream);
        } catch (SAXException e) {
            // XML parse errors are reported as IOException too.
            throw new IOException("Not a valid DAV response", e);
        } catch(java.lang.Exception e) {
            // Any other mapping failure, including unchecked ones, is reported as IOException.
            throw new IOException("Not a valid DAV response", e);
        }
    }
}
