/*
 * Callback interface that receives an untyped list of pieces when they change.
 */
package shop;

import java.util.List;

public interface PiecesListener {

    void onPiecesChanged(List pieces);
}
