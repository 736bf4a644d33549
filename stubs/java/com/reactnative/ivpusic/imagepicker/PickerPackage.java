// Stand-in for react-native-image-crop-picker's package. Its module serves the JavaScript side,
// which is not part of this project, so it adds no native module here.
package com.reactnative.ivpusic.imagepicker;

import com.facebook.react.shell.MainReactPackage;

public class PickerPackage extends MainReactPackage {
}
