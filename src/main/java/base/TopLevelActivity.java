/*
 * Empty AppCompatActivity subclass that adds no behavior to its parent.
 */
package base;

import androidx.appcompat.app.AppCompatActivity;

public class TopLevelActivity extends AppCompatActivity {}
