/*
 * Holds one wrapped line's baseline position, pixel width and character range.
 */
package ntg;

import java.io.Serializable;

public class TxtLin implements Serializable
{
    int x, y;
    int width;
    int start, len;
}
