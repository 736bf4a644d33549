// Stand-in for react-native-video's package. Its video view serves the JavaScript side, which is
// not part of this project, so it adds no native module or view here.
package com.brentvatne.react;

import com.facebook.react.shell.MainReactPackage;

/**
 * react-native-video's package registers a video view manager, but this stub adds nothing beyond
 * what MainReactPackage provides.
 */
public class ReactVideoPackage extends MainReactPackage {
}
