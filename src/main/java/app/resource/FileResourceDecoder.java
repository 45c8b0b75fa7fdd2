/*
 * Lets Glide treat a File model as an already decoded File: decode wraps it in FileResource and
 * ignores the requested size and options.
 */
package app.resource;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

public class FileResourceDecoder implements ResourceDecoder<File, File>
{
    @Override
    public Resource<File> decode(File model, int width, int height, Options options) {
        return new FileResource(model);
    }

    @Override
    public boolean handles(File model, Options options)
    {
        return true;
    }
}
