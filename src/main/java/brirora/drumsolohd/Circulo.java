/*
 * Hit tests for a pad bounded by x, y, width and height, treating it as the ellipse inscribed in
 * that box.
 */
package brirora.drumsolohd;

public class Circulo {

	int x,y,width,height;

	public Boolean PuntoDentroCirculo(int x1, int y1)
	{
		float centrox=x+width*0.5f,centroy=y+height*0.5f;
		// Normalized ellipse equation. For a box of 100×50 at 0,0, point (50,25) gives 0 and is
		// inside. Point (100,25) gives exactly 1 and is outside, because the test is strict.
		float resultado=(x1*1.0f-centrox)*(x1*1.0f-centrox)/((width*0.5f)*(width*0.5f))+
				(y1*1.0f-centroy)*(y1*1.0f-centroy)/((height*0.5f)*(height*0.5f));
		if (resultado<1)	//Dentro del círculo
			return true;
		return false;
	}

	public Boolean PuntoDentroMitadCirculo(int x1, int y1,Boolean cenital)
	{
		// True only for points below 90% of the half height, measured from the top.
		float y2=y+(height/2)*0.9f;
		if (y1>y2)
			return true;
		return false;
	}

	public Boolean esParteDerecha(int x1, int y1)
	{
				if(x1 < x + width/2)	//Mitad izquierda x=0
							return false;
				return true;
	}

	public Boolean esRimshot(int x1, int y1,Boolean cenital)
	{
		int venx,veny;
		venx=width;
		// Uses an ellipse over the top 70% of the box; a point outside it counts as a rimshot.
		veny=(int) (height*0.7f);
		float x,y;
		x=venx*1.0f;
		y=veny*1.0f;
		float centrox=this.x+x*0.5f,centroy=this.y+y*0.5f;
		float resultado=(x1*1.0f-centrox)*(x1*1.0f-centrox)/((x*0.5f)*(x*0.5f))+
				(y1*1.0f-centroy)*(y1*1.0f-centroy)/((y*0.5f)*(y*0.5f));
		if (resultado<1)	//Dentro del círculo
			return false;
		return true;

	}



}
