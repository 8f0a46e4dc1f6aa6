package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Function;

public class ExtractImages implements RawTrafficDataOperator
{
    private Function<ImageSrcData,String> _receiver;

    public static class ImageSrcData
    {
        public long time;
        public int channelID;
        public String mime;
        public String encoding;
        public String data;
    }

    /*
     * receiver has to return a filename of the extracted image file,
     * or null if the image could not be stored.  It should never
     * throw exceptions since we want this operator to continue
     * processing even if the images are bad.
     */
    public ExtractImages(Function<ImageSrcData,String> receiver) throws Exception
    {
        if (receiver == null)
            throw new NullPointerException("Receiver is null");
        _receiver = receiver;
    }

    // results of the last operate()
    public int vehicleRecs = 0;
    public int successImages = 0;
    public int failedImages = 0;

    /**
     * Did *every* vehicle record carry an image, whether it was
     * extracted successfully or not?
     */
    public boolean allVehiclesHadImages()
    {
        return getVehiclesWithoutImages() == 0;
    }

    /**
     * How many VehicleRecs didn't carry an image?
     *
     * This should return 0 if and only if allVehiclesHadImages
     * returns true.
     */
    public int getVehiclesWithoutImages()
    {
        // Records with an img field of five characters or fewer count as having no image.
        return vehicleRecs - (successImages + failedImages);
    }

    /**
     * Iterate through every vehicle rec that does have an image and
     * hand the image to the receiver
     */
    @Override
    public void operate(RawTrafficData data) throws Exception
    {
        successImages = 0;
        failedImages = 0;
        vehicleRecs = data.numberOfObservations();
        // Data without an img field is not scanned, so every record counts as lacking an image.
        if (!data.header.VV.contains(VehicleFieldsEnum.img))
            return;

        String MIME_JPEG = "image/jpeg";
        for (VehicleRec rec : data.observations())
        {
            if ((rec.img != null) && (rec.img.length() > 5))
            {
                ImageSrcData imageData = new ImageSrcData();
                // Spaces are turned back into '+' in the base64 text.
                imageData.data = rec.img.replace(" ","+");
                imageData.time = rec.getTime();
                imageData.channelID = rec.channelID;
                imageData.encoding = "base64";
                imageData.mime = MIME_JPEG;
                String imgFile = _receiver.apply(imageData);
                if (imgFile != null)
                {
                    rec.imgfile = imgFile;
                    // The inline image is cleared only after a successful store; failed records
                    // keep their img.
                    rec.img = null;
                    successImages++;
                }
                else
                    failedImages++;
            }
        }
        // The header switches to imgfile only if at least one image was stored, even if others
        // failed and still hold img.
        if (successImages > 0)
        {
            data.header.VV.addField(VehicleFieldsEnum.imgfile);
            data.header.VV.removeField(VehicleFieldsEnum.img);
        }
    }

}
