// MotionBlur for kernels of up to 127 taps: a weighted sum of taps along the blur direction.
uniform sampler2D baseImg;
uniform int kernelSize;
uniform vec4 kvals[127];

void main()
{
    vec4 sum = vec4(0.0);
    for (int i = 0; i < 127; i++) {
        if (i >= kernelSize) {
            break;
        }
        sum += kvals[i].z * texture2D(baseImg, gl_TexCoord[0].st + kvals[i].xy);
    }
    gl_FragColor = sum;
}
