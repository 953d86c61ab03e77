/**
 * Converts a colour between 8-bit RGB channels and integer HSV, with hue in degrees from 0 to
 * under 360 and saturation and brightness from 0 to 100. setRgb stores the channels and derives
 * HSV through computeHsv; toRgb goes back from the current hue, saturation and brightness,
 * overwriting red, green and blue. Intermediate values are fixed point in thousandths of maxValue,
 * which computeHsv sets to 1000.
 */
public final class HsvColor
{

    int maxValue;
    int red;
    int green;
    int blue;
    int hue;
    int saturation;
    int brightness;

    public HsvColor() { }

    final void setRgb( int r, int g, int b )
    {
        red   = r;
        green = g;
        blue  = b;
        computeHsv();
    }

    /**
     * Scales each channel to 0..1000, takes the max as value and (max - min) * 1000 / max as
     * saturation, and builds hue from each channel's distance to the max; hue is divided by 100
     * before multiplying by 6, so it lands on multiples of 6 degrees. Example: (255, 0, 255)
     * matches red first as the max, so hue = diffB - diffG = 0 - 1000 = -1000, then -10 * 6 = -60,
     * plus 360 gives 300.
     */
    private void computeHsv()
    {
        maxValue = 1000;

        int tempR = (red   * maxValue) / 255;
        int tempG = (green * maxValue) / 255;
        int tempB = (blue  * maxValue) / 255;
        int maxColorVal = tempR;
        if (tempG > maxColorVal) maxColorVal = tempG;
        if (tempB > maxColorVal) maxColorVal = tempB;
        int minColorVal = tempR;
        if (tempG < minColorVal) minColorVal = tempG;
        if (tempB < minColorVal) minColorVal = tempB;
        int valueV = maxColorVal;
        int deltaV;
        if (maxColorVal > 0)
            deltaV = ((maxColorVal - minColorVal) * maxValue) / maxColorVal;
        else
            deltaV = 0;
        if (deltaV == 0)
            hue = 0;
        else
        {
            int div = (maxColorVal - minColorVal);
            int diffR = ((maxColorVal - tempR) * maxValue) / div;
            int diffG = ((maxColorVal - tempG) * maxValue) / div;
            int diffB = ((maxColorVal - tempB) * maxValue) / div;
            if (maxColorVal == tempR)
            {
                hue = diffB - diffG;
            }
            else if (maxColorVal == tempG)
            {
                hue = 2 * maxValue + diffR - diffB;
            }
            else if (maxColorVal == tempB)
            {
                hue = 4 * maxValue + diffG - diffR;
            }
            hue = hue / (maxValue / 10) * 6;
            if (hue < 0)
            {
                hue += 360;
            }
        }
        saturation = deltaV / (maxValue / 100);
        brightness = valueV / (maxValue / 100);
    }

    /**
     * setRgb must run first, since maxValue is 0 until computeHsv sets it and the divisions by
     * maxValue here would then throw ArithmeticException. Example: hue 60 with saturation and
     * brightness 100 gives region 1, rem 0, p 0, q 1000 and t 0, so red and green become 1000 and
     * blue 0.
     */
    final void toRgb()
    {
        int valueV, deltaV;
        int rValue, gValue, bValue;
        int j, region, rem;
        int p, q, t;
        deltaV = saturation * (maxValue / 100);
        valueV = brightness * (maxValue / 100);
        if (saturation == 0)
        {
            rValue = valueV;
            gValue = valueV;
            bValue = valueV;
        }
        else
        {
            region = hue / 60;
            j   = region;
            rem = (region * maxValue) - (j * maxValue);
            if (region == 6) rem = 0 - (j * maxValue);
            else rem = (hue * maxValue / 60) - (j * maxValue);
            // p, q and t are V(1-S), V(1-S*f) and V(1-S*(1-f)) in units of 1000.
            p = valueV * (1 * maxValue - (deltaV)) / maxValue;
            q = valueV * (1 * maxValue - ((deltaV) * rem / maxValue)) / maxValue;
            t = valueV * (1 * maxValue - ((deltaV) * (1 * maxValue - rem) / maxValue)) / maxValue;
            switch (region)
            {
            case 0:
                rValue = valueV;
                gValue = t;
                bValue = p;
                break;

            case 1:
                rValue = q;
                gValue = valueV;
                bValue = p;
                break;

            case 2:
                rValue = p;
                gValue = valueV;
                bValue = t;
                break;

            case 3:
                rValue = p;
                gValue = q;
                bValue = valueV;
                break;

            case 4:
                rValue = t;
                gValue = p;
                bValue = valueV;
                break;

            case 5:
                rValue = valueV;
                gValue = p;
                bValue = q;
                break;

            default:
                rValue = 0;
                gValue = 0;
                bValue = 0;
                break;
            }
        }

        // Dividing 25599 by 100 maps 1000 to 255 and 500 to 127.
        red    =((25599 * rValue) / maxValue)/100;
        green  =((25599 * gValue) / maxValue)/100;
        blue   =((25599 * bValue) / maxValue)/100;

    }



}
